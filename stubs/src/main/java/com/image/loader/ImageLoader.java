// Stand-in for a fluent image-loading library (not available): hands on to Picasso 2.5.2
// (with -> load -> placeholder -> into).
package com.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {

    private final Picasso picasso;
    private RequestCreator request;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Picasso.with(context));
    }

    public ImageLoader load(String url) {
        request = picasso.load(url);
        return this;
    }

    public ImageLoader placeholder(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    public void into(ImageView target) {
        request.into(target);
    }
}
