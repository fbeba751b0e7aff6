/*
 * Lists city names with the selected one in red and the rest in dark, reusing rows through a view
 * holder stored in each view's tag. Tapping a label makes that city the selection and redraws the
 * list so the highlight moves. It then reports the city to the optional listener.
 */
package com.ixravex.app1.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravex.app1.R;

import java.util.ArrayList;

public class FilterCityAdapter extends BaseAdapter {

	ArrayList<String> cities;
	private String selectedCity;
	Activity activity;
	OnCitySelectedListener listener;
	
	public FilterCityAdapter(ArrayList<String> cities, Activity activity, String city, OnCitySelectedListener listener) {
		this.cities = cities;
		this.selectedCity = city;
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		View view;
		if (convertView == null) {
			
			holder = new CityViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.filter_city_item, null);
			holder.label = (TextView)view.findViewById(R.id.show);
			view.setTag(holder);
		}
		else {
			holder = (CityViewHolder)convertView.getTag();
			view = convertView;
		}
		
		holder.label.setText(cities.get(position));
		// The match uses equals, so a null selectedCity leaves every row dark, and duplicate names
		// all turn red together.
		holder.label.setTextColor(activity.getResources().getColor(cities.get(position).equals(selectedCity) ? R.color.red : R.color.dark));
		// A new listener is attached on every bind because a recycled row may now show a different
		// city.
		holder.label.setOnClickListener(new CityClickListener(cities.get(position)));
		
		return view;
	}
	
	public static interface OnCitySelectedListener {
		public void onCitySelected(String newCity);
	}
	
	class CityViewHolder {
		TextView label;
	}
	
	class CityClickListener implements View.OnClickListener {

		String city;
		
		public CityClickListener (String city) {
			this.city = city;
		}
		
		@Override
		public void onClick(View v) {
			// The selection is updated before notifyDataSetChanged so that the redraw already
			// colours the new city.
			FilterCityAdapter.this.selectedCity = city;
			notifyDataSetChanged();
			if (listener != null) {
				listener.onCitySelected(city);
			}
		}
		
	}
}
