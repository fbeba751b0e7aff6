// Stand-in for the UnionPay SDK (not available): its payment screen, named by the app when it
// starts a payment. The payment plug-in is not installed here, so it is never opened.
package com.unionpay.uppay;

import android.app.Activity;

public class PayActivity extends Activity {
}
