/*
 * Reads extra configuration attached to the installed package file. Each entry point resolves the
 * app's sourceDir from the Context's ApplicationInfo and hands that file to com.b.a.a.c. It
 * returns null when no path is available. readApkConfig returns the b_2 result, readConfigMap
 * returns a string map, and getValue looks up one key in that map.
 */
package com.ixravex.app1.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

/**
 * 从安装包文件读取附加信息
 */
public class ApkConfigReader {

    @Nullable
    public static com.b.a.a.b_2 readApkConfig(@NonNull Context context) {
        String applicationSourceDir = getSourceDir(context);
        // A null or empty path returns null before any file helper is called.
        if (TextUtils.isEmpty(applicationSourceDir)){
            return null;
        }
        return com.b.a.a.c.a(new File(applicationSourceDir));
    }

    @Nullable
    public static String getValue(@NonNull Context context, @NonNull String key) {
        Map<String, String> map = readConfigMap(context);
        if (map == null) {
            return null;
        }
        // Returns null both when the map cannot be read and when the key is absent, so callers
        // cannot tell the two cases apart.
        return map.get(key);
    }

    @Nullable
    public static Map<String, String> readConfigMap(@NonNull Context context) {
        String applicationSourceDir = getSourceDir(context);
        if (TextUtils.isEmpty(applicationSourceDir)){
            return null;
        }
        return com.b.a.a.c.b(new File(applicationSourceDir));
    }

    @Nullable
    private static String getSourceDir(@NonNull Context context){
        String sourceDir = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if(applicationInfo == null) {
                return null;
            }
            sourceDir = applicationInfo.sourceDir;
        } catch (Throwable e) {
        }
        return sourceDir;
    }
}
