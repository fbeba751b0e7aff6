/*
 * Feeds a list with one row per Notice2, showing its content text and its score formatted to one
 * decimal place. The constructor replaces a null list with an empty one, so count and lookup calls
 * do not hit null. Each row is inflated afresh and convertView is ignored.
 */
package com.ixravex.app1.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.Notice2;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter for displaying the brand list with scores
 *
 */
public class BrandAdapter extends BaseAdapter {

	ArrayList<Notice2> brands;
	Activity activity;
	
	public BrandAdapter(ArrayList<Notice2> brands, Activity activity) {
		this.brands = brands;
		if (this.brands == null) {
			this.brands = new ArrayList<Notice2>();
		}
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        View v = activity.getLayoutInflater().inflate(R.layout.brand_item, null);
		final Notice2 brand = brands.get(position);
		TextView nameView = (TextView)v.findViewById(R.id.name);
		TextView scoreView = (TextView)v.findViewById(R.id.score);
		
		nameView.setText(brand.getContent());
		scoreView.setText(formatScore(brand.getScore()));
		return v;
	}
	
	/**
	 * Exactly 10 prints as "10" rather than "10.0". Other values use pattern #.0 with
	 * DecimalFormat's half-even rounding, so 8.75 becomes "8.8". Because the pattern forces no
	 * integer digit, 0.5 becomes ".5".
	 */
	public static String formatScore(double score) {
		if (score == 10) {
			return "10";
		}
		return new DecimalFormat ("#.0").format(score);
	}
}
