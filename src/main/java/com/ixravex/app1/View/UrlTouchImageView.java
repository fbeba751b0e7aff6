/*
 * Stacks a TouchImageView that fills the layout with a progress spinner centred over it, and
 * fetches images through the shared ImageHelper loader. setUrl shows the spinner and starts the
 * load. The spinner hides on an error or once a bitmap is handed to the image view.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixravex.app1.manager.ImageHelper;

/**
 * A TouchImageView that loads its image from a url, with a progress spinner until it arrives.
 */
public class UrlTouchImageView extends RelativeLayout {

    private TouchImageView imageView;
    private ProgressBar progressBar;

    public UrlTouchImageView(Context context) {
        super(context);
        init(context);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imageView = new TouchImageView(context);
        // Added first, so the spinner added after it draws on top.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
    }

    public TouchImageView getImageView() {
        return imageView;
    }

    /**
     * Loads url + prefix + suffix: the "prefix" is a query appended to the url, like the suffix.
     */
    public void setUrl(String url, String prefix, String suffix) {
        progressBar.setVisibility(View.VISIBLE);
        // A null prefix or suffix becomes empty; url itself is used as given.
        String fullUrl = url + (prefix == null ? "" : prefix) + (suffix == null ? "" : suffix);
        ImageHelper.getInstance().load(fullUrl, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can call onResponse with a null bitmap before the image
                // arrives; the spinner then stays until a response carries a bitmap.
                if (response.getBitmap() != null) {
                    // setImageBitmap also resets the zoom to the fitted image.
                    imageView.setImageBitmap(response.getBitmap());
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
