/*
 * Shows the names array given at construction in item_scenery_pop rows, whose root is cast to
 * TextView. The array is used as it is, not copied, and a null array becomes an empty one.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevan.R;

/**
 * The spot names of a scenery for the spot detail's popup; row n is spot n.
 */
public class SceneryDetailPoplistAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private String[] mNames;

	public SceneryDetailPoplistAdapter(Context context, String[] names) {
		mLayoutInflater = LayoutInflater.from(context);
		// Because the array is not copied, writes to it by the caller show after the list view
		// refreshes; the length, and so the row count, is fixed.
		mNames = names != null ? names : new String[0];
	}

	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the index in the names array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry in the array shows as empty text.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_scenery_pop, parent, false);
		}
		((TextView) convertView).setText(mNames[position]);
		return convertView;
	}

}
