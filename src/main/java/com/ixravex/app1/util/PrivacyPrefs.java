/*
 * Reads and writes one string, "order_privacy", in the private "ordercake_privacy" preferences
 * file; reading an unset value yields an empty string.
 */
package com.ixravex.app1.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPrefs {
    public static String getOrderPrivacy(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ordercake_privacy",
                Context.MODE_PRIVATE);
        return prefs.getString("order_privacy", "");
    }

    public static void setOrderPrivacy(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "ordercake_privacy", Context.MODE_PRIVATE).edit();
        // commit() writes to disk synchronously before returning.
        editor.putString("order_privacy", value).commit();
    }
}
