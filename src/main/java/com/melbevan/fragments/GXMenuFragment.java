/*
 * Shows the side menu list and forwards the position of each tapped row to the host activity
 * through OnHomepageListener.
 */
package com.melbevan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melbevan.R;
import com.melbevan.adapter.MenuAdapter;
import com.melbevan.exception.BaseException;
import com.melbevan.interfaces.OnHomepageListener;

public class GXMenuFragment extends GXBaseFragment implements AdapterView.OnItemClickListener{
	private View mView;
	/**
	 * Set in onAttachEqually from the host activity, which must implement OnHomepageListener or
	 * the cast throws.
	 */
	private OnHomepageListener mHomepageListener;
	
	@Override
	protected void onAttachEqually(Activity activity) throws BaseException {
		super.onAttachEqually(activity);
		mHomepageListener = (OnHomepageListener) activity;
	}
	
	@Override
	public View onCreateViewEqually(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ui_menu, null);
		initViews();
		return mView;
	}
	
	private void initViews(){
		ListView listView = (ListView) mView.findViewById(R.id.menu_listview);
		listView.setAdapter(new MenuAdapter(getActivity()));
		listView.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mHomepageListener != null) {
			// The raw list position is passed on; the home fragment sends 111 through the same
			// callback for its menu button.
			mHomepageListener.onMenuClick(position);
		}
	}
}
