// Stand-in for an obfuscated image-loading library (not available): hands on to Picasso 2.5.2,
// a(Context) = with, a(String) = load, a(int) = placeholder, a(ImageView) = into.
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class e_2 {

    private final Picasso picasso;
    private RequestCreator request;

    private e_2(Picasso picasso) {
        this.picasso = picasso;
    }

    public static e_2 a(Context context) {
        return new e_2(Picasso.with(context));
    }

    public e_2 a(String url) {
        request = picasso.load(url);
        return this;
    }

    public e_2 a(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    public void a(ImageView target) {
        request.into(target);
    }
}
