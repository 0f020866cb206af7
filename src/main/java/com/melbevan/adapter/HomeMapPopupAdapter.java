/*
 * Flattens the cities of all provinces into one name list in province order, skipping null entries
 * at every level. Rows are item_home_map_city layouts whose root is cast to TextView.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevan.R;
import com.melbevan.model.City;
import com.melbevan.model.Province;

import java.util.ArrayList;

/**
 * The city names of the given provinces, in order, for the home map's city popup.
 */
public class HomeMapPopupAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<String> mCityNames = new ArrayList<String>();

	public HomeMapPopupAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCityNames.size();
	}

	/**
	 * Returns the city name shown in the row.
	 */
	@Override
	public String getItem(int position) {
		return mCityNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_home_map_city, parent, false);
		}
		((TextView) convertView).setText(mCityNames.get(position));
		return convertView;
	}

	/**
	 * Null provinces, or provinces without cities, give no rows.
	 */
	public void setData(ArrayList<Province> provinces) {
		// Cleared before the null check, so passing null empties the popup.
		mCityNames.clear();
		if (provinces != null) {
			for (Province province : provinces) {
				if (province != null && province.getCitys() != null) {
					for (City city : province.getCitys()) {
						// Skipped entries leave no gap: provinces A with cities x and y, and B
						// with a nameless city and z, give rows x, y, z, so position 2 is z.
						if (city != null && city.getName() != null) {
							mCityNames.add(city.getName());
						}
					}
				}
			}
		}
		notifyDataSetChanged();
	}

}
