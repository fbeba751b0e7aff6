/*
 * Routes image requests to Volley's ImageLoader for http URLs and to BitmapLoadTask for local
 * files, sharing one ImageCache between both paths. init has to run first. It picks the cache,
 * chooses cacheDir, and builds the Volley loader on RequestManager's queue, whose disk cache also
 * uses cacheDir. BitmapLoadTask caches local bitmaps under makeCacheKey(url, 0, 0). loadFromDisk
 * keeps the running task in the ImageView's tag so a later call for the same view can cancel it.
 */
package com.ixravex.app1.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;

public class ImageLoader {
    private ImageCache imageCache;
    private com.android.volley.toolbox.ImageLoader volleyImageLoader;
    private File cacheDir;
    private static ImageLoader instance;

    public ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }

        return instance;
    }

    private static String makeCacheKey(String url, int maxWidth, int maxHeight) {
        return String.valueOf((new StringBuilder(url.length() + 12)).append("#W").append(maxWidth).append("#H").append(maxHeight).append(url).toString().hashCode());
    }

    private String toFileName(String url) {
        // A 9-character url splits into halves of 4 and 5 characters. Each half's hashCode is
        // written in decimal, with a minus sign when negative, and the two are concatenated.
        int i = url.length() / 2;
        return String.valueOf(url.substring(0, i).hashCode()) + String.valueOf(url.substring(i).hashCode());
    }

    /**
     * On a cache hit the bitmap is shown at once and any task tagged on the view is cancelled and
     * untagged. On a miss the view first shows the default image, then a new BitmapLoadTask
     * decodes the file at full size and is tagged on the view.
     */
    private void loadFromDisk(String url, final ImageView view, int defaultImageResId, int errorImageResId) {
        ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
        String cacheKey = makeCacheKey(url, 0, 0);
        Bitmap cachedItem = this.imageCache.getBitmap(cacheKey);
        if (cachedItem != null) {
            // The view's tag must hold nothing or a BitmapLoadTask; any other object fails this
            // cast.
            BitmapLoadTask staleTask = (BitmapLoadTask)view.getTag();
            if (staleTask != null) {
                staleTask.cancel(true);
                view.setTag(null);
            }
            listener.onResponse(this.volleyImageLoader.new ImageContainer(cachedItem, url, null, null), true);
        } else {
            // A container with a null bitmap makes Volley's listener show the default image while
            // the file loads.
            listener.onResponse(this.volleyImageLoader.new ImageContainer(null, url, null, null), true);
            // the view's tag holds the task still loading into it
            BitmapLoadTask previousTask = (BitmapLoadTask)view.getTag();
            if (previousTask != null) {
                if (cacheKey.equals(this.hashString(previousTask.getUrl()))) {
                    return;
                }

                previousTask.cancel(true);
            }

            File file = this.getCacheFile(url);
            // Errors leave the default image in place. An immediate response is re-posted to the
            // view's queue and applied on the next pass, with isImmediate false.
            BitmapLoadTask task = new BitmapLoadTask(file, url, new ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(final ImageContainer container, boolean isImmediate) {
                    if(isImmediate) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                onResponse(container, false);
                            }
                        });
                    } else if(container.getBitmap() != null) {
                        view.setImageBitmap(container.getBitmap());
                        view.requestLayout();
                    }

                }
            }, 0, 0);
            // The tag lets the next call for this view find and cancel this task.
            view.setTag(task);
            task.execute(new Void[0]);
        }
    }

    private String hashString(String str) {
        return String.valueOf(str.hashCode());
    }

    public File getCacheFile(String url) {
        return url.startsWith("file")?new File(url.substring(7)):new File(this.cacheDir, this.toFileName(url));
    }

    public void init(Context context, String path, int maxSize, Bitmap.CompressFormat format, int quality, CacheType cacheType) {
        // DISK keeps no bitmaps in memory; images are then cached only on disk, by the request
        // queue's cache in cacheDir.
        switch(cacheType) {
            case DISK:
                this.imageCache = new ImageCache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return null;
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                    }
                };
                break;
            case MEMORY:
                this.imageCache = new BitmapMemoryCache(maxSize);
            default:
                this.imageCache = new BitmapMemoryCache(maxSize);
                break;
        }

        // The literal matches Environment.MEDIA_MOUNTED.
        if(Environment.getExternalStorageState().equals("mounted")) {
            this.cacheDir = new File(Environment.getExternalStorageDirectory(), "gift/ImageCache");
        } else {
            this.cacheDir = context.getCacheDir();
        }

        if(!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }

        // RequestManager builds its queue's DiskBasedCache from getCacheDir() when first created,
        // so cacheDir is set above this first call. A RequestManager created before init already
        // holds whatever cacheDir was then.
        this.volleyImageLoader = new com.android.volley.toolbox.ImageLoader(RequestManager.getInstance().getRequestQueue(), this.imageCache);
    }

    /**
     * Stores under the size-less key that loadFromDisk and loadImage look up. A null imageCache
     * before init surfaces as IllegalStateException.
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        try {
            this.imageCache.putBitmap(makeCacheKey(url, 0, 0), bitmap);
        } catch (NullPointerException e) {
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

    public void displayImage(String url, final ImageView view, int defaultImageResId) {
        this.displayImage(url, view, defaultImageResId, defaultImageResId);
    }

    public void displayImage(String url, final ImageView view, int defaultImageResId, int errorImageResId) {
        if(view instanceof NetworkImageView) {
            NetworkImageView networkImageView = (NetworkImageView)view;
            networkImageView.setImageUrl(url, this.volleyImageLoader);
            networkImageView.setDefaultImageResId(defaultImageResId);
            networkImageView.setErrorImageResId(errorImageResId);
            if(url == null || !url.startsWith("file:")) {
                return;
            }
        } else {
            ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
            if(!TextUtils.isEmpty(url) && url.startsWith("file://")) {
                this.loadFromDisk(url, view, defaultImageResId, errorImageResId);
                return;
            }

            if(!TextUtils.isEmpty(url) && url.startsWith("http")) {
                this.volleyImageLoader.get(url, listener);
                return;
            }

            listener.onResponse(this.volleyImageLoader.new ImageContainer(null, url, null, null), true);
            return;
        }

        // Reached only for a NetworkImageView with a file: URL.
        this.loadFromDisk(url, view, defaultImageResId, errorImageResId);
    }

    /**
     * An http URL goes through Volley, and a null or empty URL answers at once with a null bitmap.
     * Any other URL answers from the memory cache or falls through to a full-size file load.
     * Answers made here use isImmediate false.
     */
    public void loadImage(String url, ImageListener listener) {
        if(url != null && url.startsWith("http")) {
            this.volleyImageLoader.get(url, listener);
        } else {
            ImageContainer container = null;
            if(TextUtils.isEmpty(url)) {
                container = this.volleyImageLoader.new ImageContainer(null, url, null, null);
            } else {
                String cacheKey = makeCacheKey(url, 0, 0);
                Bitmap cachedItem = this.imageCache.getBitmap(cacheKey);
                if(cachedItem == null) {
                    this.loadImage(url, listener, 0, 0);
                    return;
                }

                container = this.volleyImageLoader.new ImageContainer(cachedItem, url, null, null);
            }

            listener.onResponse(container, false);
        }

    }

    /**
     * On a cache miss the file from getCacheFile is decoded to fit maxWidth x maxHeight, where
     * zero leaves that side unbounded. The listener is then called from the task's deliverResult.
     */
    public void loadImage(String url, ImageListener listener, int maxWidth, int maxHeight) {
        String cacheKey = makeCacheKey(url, maxWidth, maxHeight);
        Bitmap cachedItem = this.imageCache.getBitmap(cacheKey);
        if(cachedItem != null) {
            ImageContainer response = this.volleyImageLoader.new ImageContainer(cachedItem, url, null, null);
            listener.onResponse(response, true);
        } else {
            File file = this.getCacheFile(url);
            if(file != null) {
                BitmapLoadTask task = new BitmapLoadTask(file, cacheKey, listener, maxWidth, maxHeight);
                task.execute(new Void[0]);
            } else {
                listener.onResponse(this.volleyImageLoader.new ImageContainer(null, url, null, null), false);
            }
        }

    }

    public File getCacheDir() {
        return this.cacheDir;
    }

    public com.android.volley.toolbox.ImageLoader getImageLoader() {
        return this.volleyImageLoader;
    }

    /**
     * DISK installs a cache that stores nothing. MEMORY installs BitmapMemoryCache, whose maxSize
     * counts kilobytes.
     */
    public enum CacheType {
        DISK,
        MEMORY
    }
}
