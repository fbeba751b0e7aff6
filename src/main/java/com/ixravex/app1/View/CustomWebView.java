/*
 * A WebView that turns on JavaScript, storage, caching and zoom support at construction and
 * remembers the last URL passed to loadUrl. On each touch it switches the built-in zoom controls
 * on only for multi-pointer downs. A one-shot listener is told of the next touch and then cleared.
 * The progress value is only held for callers.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    /**
     * Set only by the single-argument loadUrl override; other load methods leave it unchanged.
     */
    private String loadedUrl;
    /**
     * Starts at 100 and changes only through setProgress.
     */
    private int progress = 100;
    private boolean enabled = false;
    private int lastScrollY;
    private OnTouchFinishedListener touchFinishedListener;

    public CustomWebView(Context context, AttributeSet attr) {
        super(context, attr);
        initSettings();
    }

    public void initSettings() {
        requestFocus();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(false);
        setLongClickable(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public String getLoadedUrl() {
        return loadedUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void loadUrl(String url) {
        this.loadedUrl = url;
        super.loadUrl(url);
    }

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                  boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        int dy = scrollY - lastScrollY;
        // Keeps the scroll position from the previous overscroll callback.
        lastScrollY = scrollY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // getAction() keeps the pointer index, so these constants match secondary pointers with
        // index up to 2; zoom is enabled only when more than one pointer is down, letting a single
        // finger pan without zoom controls.
        if (action == MotionEvent.ACTION_DOWN||action == MotionEvent.ACTION_POINTER_DOWN||action == MotionEvent.ACTION_POINTER_DOWN||action == MotionEvent.ACTION_POINTER_2_DOWN||action == MotionEvent.ACTION_POINTER_3_DOWN) {
           if (ev.getPointerCount()>1) {
               getSettings().setBuiltInZoomControls(true);
               getSettings().setSupportZoom(true);
            }else {
                getSettings().setBuiltInZoomControls(false);
                getSettings().setSupportZoom(false);
            }

        }else if(action == MotionEvent.ACTION_UP||action == MotionEvent.ACTION_POINTER_UP||action == MotionEvent.ACTION_POINTER_UP||action == MotionEvent.ACTION_POINTER_2_UP||action == MotionEvent.ACTION_POINTER_3_UP){
            getSettings().setBuiltInZoomControls(false);
            getSettings().setSupportZoom(false);
        }

        // Fires on the first touch event of any kind, then is cleared so it runs only once.
        if (touchFinishedListener != null) {
            touchFinishedListener.onFinished();
            touchFinishedListener = null;
        }
        return super.onTouchEvent(ev);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public interface OnTouchFinishedListener {
        public void onFinished();
    }
}
