/*
 * Keeps its own list of city names and shows each in an item_city row whose root is cast to
 * TextView. setData replaces the list and refreshes the view.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevan.R;

import java.util.ArrayList;

/**
 * City names for the city choice list, one text row each.
 */
public class CityAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<String> mCities = new ArrayList<String>();

	public CityAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCities.size();
	}

	@Override
	public Object getItem(int position) {
		return mCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move whenever setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflated when there is no row to recycle; a recycled row simply gets the new name.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_city, parent, false);
		}
		((TextView) convertView).setText(mCities.get(position));
		return convertView;
	}

	/**
	 * Copies the given names, so the caller's list stays its own.
	 */
	public void setData(ArrayList<String> cities) {
		mCities.clear();
		// A null list throws NullPointerException here, after the old names have already been
		// cleared.
		mCities.addAll(cities);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy; changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<String> getData() {
		return mCities;
	}

}
