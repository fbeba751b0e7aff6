/*
 * Gathers app and device facts. The version name, the channel and the udid come from DeviceUtils,
 * while the brand and the model are read directly from Build.
 */
package com.ixravex.app1.util2;

import android.content.Context;
import android.os.Build;

import com.ixravex.app1.stat.util.DeviceUtils;

/**
 * Device and app facts for the web pages' user agent.
 */
public class DeviceInfo {

    public static String getVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    public static String getChannel(Context context) {
        return DeviceUtils.getChannelId(context);
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getUdid(Context context) {
        return DeviceUtils.getUdid(context);
    }
}
