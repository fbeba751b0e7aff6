// Stand-in for the UnionPay SDK (not available): the UnionPay payment plug-in is not installed
// here, so startPayByJAR starts nothing, nothing is paid and no result comes back. For tests
// only, getLastTnForTest() gives the order number (tn) that the app last handed on.
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {

    private static String lastTn;

    // Returns -1: no payment plug-in.
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                    String sysProvide, String tn, String mode) {
        lastTn = tn;
        return -1;
    }

    /** Test only: the tn of the last startPayByJAR call. */
    public static String getLastTnForTest() {
        return lastTn;
    }
}
