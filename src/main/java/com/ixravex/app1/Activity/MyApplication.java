/*
 * Application subclass that keeps a static reference to itself for code that has no Context, sets
 * up the image loader's memory cache at startup, and reports login state from the user info kept
 * in SharedPrefs.
 */
package com.ixravex.app1.Activity;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.manager.ImageLoader;
import com.ixravex.app1.util.SharedPrefs;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    private void initImageCache() {
        // The cache size is one eighth of the maximum heap in KiB; for example, a 256 MiB heap
        // gives 262144 / 8 = 32768. This replaces the field's initial value.
        cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        ImageLoader.getInstance().init(this, "gift/ImageCache", cacheSize, compressFormat, cacheQuality, ImageLoader.CacheType.MEMORY);
    }

    public boolean isLoggedIn() {
        // Logged in means the stored token is non-empty.
        return !TextUtils.isEmpty(getUserInfo().getToken());
    }

    public LoginInfo getUserInfo() {
        return SharedPrefs.getUserInfo();
    }

    private static int cacheSize = 10 * 1024 * 1024;
    private static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private static int cacheQuality = 100;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set here, so getInstance returns null until the Application has been
        // created.
        instance = this;
        initImageCache();
    }
}
