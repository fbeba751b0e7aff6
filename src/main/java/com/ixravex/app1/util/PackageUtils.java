/*
 * Returns an installed package's versionCode, or -1 when the lookup throws, e.g. when the package
 * is absent.
 */
package com.ixravex.app1.util;

import android.content.Context;

public class PackageUtils {
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
        } catch (Exception e) {
        }
        return -1;
    }

}
