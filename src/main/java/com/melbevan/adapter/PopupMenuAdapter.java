/*
 * Reads the LoadConfig entry from the response cache once, in the constructor, and keeps only the
 * type names. A later change to the cache is not seen until a new adapter is made. Rows are
 * item_popup_menu layouts whose root is cast to TextView.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevan.R;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.LoadConfig;
import com.melbevan.model.Type;

import java.util.ArrayList;

/**
 * The names of the cached news types, at most 4 (the news screen's tabs), in their order.
 */
public class PopupMenuAdapter extends BaseAdapter {
	private static final int MAX_TYPES = 4;
	private LayoutInflater mLayoutInflater;
	private ArrayList<String> mNames = new ArrayList<String>();

	public PopupMenuAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		LoadConfig config = (LoadConfig) ResponseCache.getDataObject(context,
				Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
		// A missing config, data or types list leaves the menu empty instead of throwing.
		if (config != null && config.getData() != null && config.getData().getTypes() != null) {
			ArrayList<Type> types = config.getData().getTypes();
			// Both bounds hold: 6 cached types give rows 0 to 3, 2 types give 2 rows, and row n is
			// always type n of the cached list.
			for (int i = 0; i < types.size() && i < MAX_TYPES; i++) {
				mNames.add(types.get(i).getName());
			}
		}
	}

	@Override
	public int getCount() {
		return mNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_popup_menu, parent, false);
		}
		((TextView) convertView).setText(mNames.get(position));
		return convertView;
	}

}
