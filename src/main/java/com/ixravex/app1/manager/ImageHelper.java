/*
 * Lazily created singleton of thin helpers that forward to the shared ImageLoader. Most overloads
 * funnel into display(url, view, defaultResId), which also uses defaultResId as the error image. A
 * resource id of 0 shows nothing, since Volley's listener skips id 0. The sized overload calls
 * Volley's loader directly, with no error image.
 */
package com.ixravex.app1.manager;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader.ImageListener;

public class ImageHelper {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object.
     */
    private static volatile ImageHelper instance = null;

    private ImageHelper() {
    }

    public static ImageHelper getInstance() {
        if (instance == null) {
            synchronized (ImageHelper.class) {
                if (instance == null) {
                    instance = new ImageHelper();
                }
            }
        }

        return instance;
    }

    public void display(String url, ImageView view) {
        this.display(url, view, 0);
    }

    public void display(String url, ImageView view, int defaultResId) {
        ImageLoader.getInstance().displayImage(url, view, defaultResId);
    }

    public void displayImage(String url, ImageView view) {
        this.display(url, view);
    }

    public void displayWithDefault(String url, ImageView view, int defaultResId) {
        this.display(url, view, defaultResId);
    }

    public void display(String url, ImageView view, int defaultResId, int maxWidth, int maxHeight) {
        ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(view, defaultResId, 0);
        ImageLoader.getInstance().getImageLoader().get(url, listener, maxWidth, maxHeight);
    }

    public void load(String url, ImageListener listener) {
        ImageLoader.getInstance().loadImage(url, listener);
    }
}
