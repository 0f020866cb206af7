/*
 * Wraps the caller's POI list directly, so the caller's later changes show after
 * notifyDataSetChanged. Each row's four text views are cached in a ViewHolder tag. Every field
 * except the name is shown behind a fixed label through label().
 */
package com.melbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevan.R;
import com.melbevan.model.POISearchItem;

import java.util.ArrayList;

/**
 * Nearby POIs of one sub-category: name, address, phone and price.
 */
public class SurroundListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<POISearchItem> mItems;

	public SurroundListAdapter(Context context, ArrayList<POISearchItem> items) {
		mLayoutInflater = LayoutInflater.from(context);
		// A null list becomes an empty one owned by the adapter, so getCount returns 0 instead of
		// throwing.
		mItems = items != null ? items : new ArrayList<POISearchItem>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_surround, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_surround_name);
			holder.address = (TextView) convertView.findViewById(R.id.item_surround_address);
			holder.phone = (TextView) convertView.findViewById(R.id.item_surround_phone);
			holder.price = (TextView) convertView.findViewById(R.id.item_surround_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		POISearchItem item = mItems.get(position);
		// A null name shows as empty text, with no label.
		holder.name.setText(item.getName());
		holder.address.setText(label("地址: ", item.getAddress()));
		holder.phone.setText(label("电话: ", item.getPhone()));
		holder.price.setText(label("参考价格: ", item.getReferPrice()));
		return convertView;
	}

	private static String label(String label, String value) {
		// A missing value keeps the bare label on screen: label("电话: ", null) gives "电话: ", and
		// label("电话: ", "123") gives "电话: 123"; an empty value looks the same as null.
		return value == null ? label : label + value;
	}

	class ViewHolder {
		TextView name;
		TextView address;
		TextView phone;
		TextView price;
	}

}
