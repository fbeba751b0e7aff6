/*
 * Backs an adapter view of evaluation images from a list of URL strings, one image per entry. Each
 * getView call inflates a new view. It then passes the URL, with "-m2" appended, to the shared
 * ImageHelper together with a default placeholder drawable.
 */
package com.ixravex.app1.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixravex.app1.R;
import com.ixravex.app1.manager.ImageHelper;

import java.util.ArrayList;

/**
 * Adapter for displaying the images of an evaluation
 *
 */
public class EvaluateImageAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> imageUrls;

	public EvaluateImageAdapter(Activity activity, ArrayList<String> imageUrls) {
		this.activity = activity;
		// The list is held by reference, so changes to it appear on the next refresh of the data
		// set. A null list makes getCount throw.
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = activity.getLayoutInflater().inflate(R.layout.evaluate_image_layout, null);
		ImageView image = (ImageView)v.findViewById(R.id.image);
		ImageHelper.getInstance().display(imageUrls.get(position) + "-m2", image, R.drawable.default_img);
		return v;
	}
	

}
