/*
 * Gathers device and app facts for the statistics as static reads: manifest meta-data, build
 * fields, package version, screen size, connection type and telephony and Wi-Fi identifiers. Calls
 * share no state except the preferences file "stat_device", which keeps the fallback device id
 * between calls. Reads of the connection, phone ids and Wi-Fi MAC first check their permission and
 * return null, "none" or "" when it is missing, so callers get a value instead of an exception.
 */
package com.ixravex.app1.stat.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and app facts for the statistics. The app key, app secret, product key and channel are
 * read from the manifest's application meta-data APP_KEY, APP_SECRET, PRODUCT_KEY and CHANNEL.
 */
public class DeviceUtils {

    // Platform code of Android in the statistics.
    private static final int PLATFORM_ANDROID = 1;
    /**
     * Used by getChannelId when the CHANNEL meta-data is absent or empty.
     */
    private static final String DEFAULT_CHANNEL = "0000";

    /**
     * Returns the named meta-data value as text, or null when the meta-data bundle, the name or
     * the package itself cannot be found.
     */
    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // The null check matters because String.valueOf on a null value would return the text
            // "null". Non-string values, such as a number, come back through String.valueOf as
            // their text.
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    private static boolean hasPermission(Context context, String permission) {
        // Counts a grant to either the calling process or this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package info only, which is enough for versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getChannelId(Context context) {
        String channel = getMetaData(context, "CHANNEL");
        // TextUtils.isEmpty covers both null and "", so either gives "0000".
        return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }

    public static String getProductKey(Context context) {
        return getMetaData(context, "PRODUCT_KEY");
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "APP_KEY");
    }

    public static String getAppSecret(Context context) {
        return getMetaData(context, "APP_SECRET");
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static int getPlatform(Context context) {
        return PLATFORM_ANDROID;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Pixels, width x height, e.g. "1080x1920".
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for an unreadable package, so callers cannot tell it apart from a real version
        // code of 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Class name of the activity (or other context) in use.
     */
    public static String getActivityName(Context context) {
        return context.getClass().getName();
    }

    /**
     * The ANDROID_ID; without one, an id made once and kept in the preferences.
     */
    public static String getUdid(Context context) {
        // The ANDROID_ID is preferred; the stored id is used only when the system returns none.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The generated id is kept here under "udid" so that later calls, and later runs, return
        // the same value.
        SharedPreferences prefs = context.getSharedPreferences("stat_device", Context.MODE_PRIVATE);
        id = prefs.getString("udid", null);
        if (id == null) {
            // Removing the hyphens leaves 32 hexadecimal characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes before returning, so a call made right after this one reads the stored
            // id instead of making a new one.
            prefs.edit().putString("udid", id).commit();
        }
        return id;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // Without ACCESS_NETWORK_STATE this returns null, so hasWifi gives false and getNetwork
        // gives "none" even when a connection exists.
        if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Whether the connection in use is Wi-Fi.
     */
    public static boolean hasWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "mobile" (or another type name) for the connection in use, "none" without one.
     */
    public static String getNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Lowercases with Locale.US so the result does not depend on the device language, e.g.
        // "WIFI" becomes "wifi" and "MOBILE" becomes "mobile".
        return info.getTypeName().toLowerCase(Locale.US);
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Needs READ_PHONE_STATE; "" without it or where the system withholds the id.
     */
    public static String getImei(Context context) {
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            // Even when the permission check passes, getDeviceId can still throw a
            // SecurityException, and the catch turns that into "".
            String imei = getTelephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Needs READ_PHONE_STATE; "" without it or where the system withholds the id.
     */
    public static String getImsi(Context context) {
        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            // Follows the same pattern as getImei: a null subscriber id and a SecurityException
            // both give "".
            String imsi = getTelephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * MCC and MNC of the registered network, e.g. "46000"; "" when not registered.
     */
    public static String getMccmnc(Context context) {
        TelephonyManager tm = getTelephony(context);
        // This read has no permission check. A missing telephony service or a null operator gives
        // "".
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /**
     * Needs ACCESS_WIFI_STATE; "" without it.
     */
    public static String getWifiMac(Context context) {
        if (!hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        // The Wi-Fi service is taken from the application context, not from the context that was
        // passed in.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Gives "" when there is no connection info or it holds no MAC address.
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }
}
