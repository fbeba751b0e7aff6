/*
 * Writes under the tag "StatAgent" only while the StatManager singleton reports itself enabled, so
 * disabling it silences both error and debug output.
 */
package com.ixravex.app1.util2;

import android.util.Log;

import com.ixravex.app1.stat.StatManager;

public class StatLog {
    private static String TAG = "StatAgent";

    public static void error(String msg) {
        if (StatManager.getInstance().isEnabled()) {
            Log.e(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (StatManager.getInstance().isEnabled()) {
            Log.d(TAG, msg);
        }
    }


}
