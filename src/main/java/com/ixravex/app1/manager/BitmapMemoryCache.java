/*
 * A Volley ImageCache backed by an LRU map whose size budget counts kilobytes, because sizeOf
 * reports each bitmap's pixel bytes divided by 1024. Lookups log a hit or a miss at verbose level.
 * putBitmap stores a bitmap only when the key has none, so an existing entry is kept.
 */
package com.ixravex.app1.manager;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageCache {
    private final String tag;

    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
        this.tag = this.getClass().getSimpleName();
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap hit = (Bitmap) this.get(url);
        if (hit == null) {
            Log.v(this.tag, url + "    ( ▼-▼ )");
        } else {
            Log.v(this.tag, url + "    (●\'◡\'●)");
        }

        return hit;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        Bitmap cacheBitmap = this.getBitmap(url);
        if (cacheBitmap == null) {
            this.put(url, bitmap);
        }

    }

    protected int sizeInKb(String url, Bitmap bitmap) {
        // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, and 400*100/1024 gives 39.
        // Bitmaps under 1 KB count as 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return this.sizeInKb(key, value);
    }
}
