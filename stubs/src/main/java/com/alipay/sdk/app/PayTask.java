// Stand-in for the Alipay SDK (not available): Alipay cannot be reached here, so pay answers
// in Alipay's result shape that the payment was cancelled (resultStatus 6001) and nothing is
// paid. For tests only, payNextForTest() makes the next pay answer paid (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean payNext = false;

    public PayTask(Activity activity) {
    }

    // Called on a worker thread; orderInfo is the order string signed by the shop's server.
    public String pay(String orderInfo) {
        if (takePayNext()) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }

    private static synchronized boolean takePayNext() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    /** Test only: the next call of pay answers that the order was paid. */
    public static synchronized void payNextForTest() {
        payNext = true;
    }
}
