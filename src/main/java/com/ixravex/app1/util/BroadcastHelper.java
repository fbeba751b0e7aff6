/*
 * Sends broadcasts through the given activity: a bare gift-log action, and a share-result action
 * carrying the success flag as "result" and the platform code as "platform".
 */
package com.ixravex.app1.util;

import android.app.Activity;
import android.content.Intent;

public class BroadcastHelper {

    public static void sendGiftLogBroadcast(Activity act) {
        act.sendBroadcast(new Intent("com.octinn.giftlog"));
    }


    public static void sendShareResultBroadcast(Activity act, boolean success, int platform) {
        Intent i = new Intent("com.octinn.shareresult");
        i.putExtra("result", success);
        i.putExtra("platform", platform);
        act.sendBroadcast(i);
    }

}
