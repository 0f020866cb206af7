/*
 * Keeps its own list of sceneries and shows each scenery's name in an item_search row whose root
 * is cast to TextView. setData replaces the list, clearData empties it, and both refresh the view.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevan.R;
import com.melbevan.model.SceneryDetail;

import java.util.ArrayList;

/**
 * Scenery names of the search screen, one text row each.
 */
public class SearchAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<SceneryDetail> mDetails = new ArrayList<SceneryDetail>();

	public SearchAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return mDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it refers to a different scenery after every setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_search, parent, false);
		}
		((TextView) convertView).setText(mDetails.get(position).getName());
		return convertView;
	}

	/**
	 * Copies the given sceneries, so the caller's list stays its own.
	 */
	public void setData(ArrayList<SceneryDetail> details) {
		mDetails.clear();
		// A null list throws NullPointerException here, after the old results have already been
		// cleared.
		mDetails.addAll(details);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list but keeps the adapter attached, so the next setData fills the same list
	 * view.
	 */
	public void clearData() {
		mDetails.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy; changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<SceneryDetail> getData() {
		return mDetails;
	}

}
