/*
 * Builds a fixed menu whose rows pair each string from the menu_txt array resource with the
 * drawable at the same index in mMenuIconArr. The row count comes from the string array. getView
 * inflates ui_menu_item only when no recycled view is given and hides the row at position 3.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevan.R;

public class MenuAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mLayoutInflater;
	String[] mMenuTxtArr;
	int[] mMenuIconArr;

	public MenuAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mMenuTxtArr = mContext.getResources().getStringArray(R.array.menu_txt);

		// Icons are matched to texts by index: position 0 shows the first menu_txt string with
		// ic_action_home, and position 7 shows the eighth string with ic_action_settings.
		mMenuIconArr = new int[] { R.drawable.ic_action_home,
				R.drawable.ic_action_map, R.drawable.ic_action_directions,
				R.drawable.ic_action_headphones, R.drawable.ic_action_qrcode,
				R.drawable.ic_action_favorite, R.drawable.ic_action_web_site,
				R.drawable.ic_action_settings };
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mMenuTxtArr.length;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the menu text, not the icon.
		return mMenuTxtArr[position];
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.ui_menu_item, null);
			holder = new ViewHolder();
			holder.menuIcon = (ImageView) convertView
					.findViewById(R.id.menu_icon);
			holder.menuTxt = (TextView) convertView.findViewById(R.id.menu_txt);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.menu_layout);
			holder.line =  (TextView) convertView.findViewById(R.id.menu_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Position 3 hides its content layout and divider line. The else branch is needed because
		// a recycled view may come from row 3 and would otherwise stay hidden.
		if(position==3){
			holder.layout.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}else{
			holder.layout.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
		}
		holder.menuTxt.setText(mMenuTxtArr[position]);
		holder.menuIcon.setImageResource(mMenuIconArr[position]);

		return convertView;
	}

	class ViewHolder {
		TextView menuTxt;
		ImageView menuIcon;
		RelativeLayout layout;
		TextView line;
	}

}
