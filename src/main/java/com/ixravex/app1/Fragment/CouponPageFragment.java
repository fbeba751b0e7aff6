package com.ixravex.app1.Fragment;

import android.support.v4.app.Fragment;

/**
 * Empty page shown in the coupon tabs until the real pages are set up.
 */
public class CouponPageFragment extends Fragment {
}
