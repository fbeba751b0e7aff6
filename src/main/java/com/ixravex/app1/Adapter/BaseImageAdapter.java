/*
 * Base list adapter with one helper that fetches an image by URL through the shared ImageHelper
 * and shows it as an ImageView background. Subclasses supply the usual adapter methods.
 */
package com.ixravex.app1.Adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixravex.app1.manager.ImageHelper;
import com.ixravex.app1.util.StringUtils;

public abstract class BaseImageAdapter extends BaseAdapter {

	public void loadImage(final ImageView imageView, String url) {
		// A blank URL hides the view and sends no request.
		if (StringUtils.isBlank(url)) {
			imageView.setVisibility(View.GONE);
			return;
		}
		ImageHelper.getInstance().load(url, new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley may call onResponse first with no bitmap yet. The view changes only once
				// a bitmap arrives, and an error leaves it as it was.
				if (response.getBitmap() != null) {
					BitmapDrawable icon = new BitmapDrawable(response.getBitmap());
					icon.setBounds(0, 0, imageView.getWidth(), imageView.getHeight());
					imageView.setBackgroundDrawable(icon);
					imageView.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
}
