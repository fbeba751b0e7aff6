/*
 * Static entry points that forward lifecycle calls and device-info lookups to the single
 * StatManager instance, passing the caller's Context straight through.
 */
package com.ixravex.app1.stat;

import android.content.Context;

import com.ixravex.app1.event.DeviceInfo;

public class StatApi {

    public static void onLaunch(Context context) {

        StatManager.getInstance().onLaunch(context);
    }

    public static void onEvent(Context context, String eventId, String label) {

    }

    public static void onExited(Context context) {
        StatManager.getInstance().onExited(context);
    }

    public static void onResume(Context context) {
        StatManager.getInstance().onResume(context);
    }

    /**
     * Returns StatManager's cached device info, which is rebuilt first if it is missing or its
     * product key or udid is empty.
     */
    public static DeviceInfo getStatInfo(Context context) {
        return StatManager.getInstance().getStatInfo(context);
    }

}
