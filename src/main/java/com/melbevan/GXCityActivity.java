/*
 * Lets the user pick or type a city and returns it to the caller as the "city" extra with
 * RESULT_OK. City names are loaded once from the cached LoadConfig, taken from the first province
 * whose name contains a fixed literal. Typing filters that full list by substring into a fresh
 * list for CityAdapter. Tapping a row or pressing the search key ends the activity with the chosen
 * text. The isEdit flag links the tap path to the text watcher, so filling the box from a row does
 * not refilter.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevan.adapter.CityAdapter;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.City;
import com.melbevan.model.LoadConfig;
import com.melbevan.model.Province;

import java.util.ArrayList;

public class GXCityActivity extends GXBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private EditText mSearchET;
	private CityAdapter mSearchAdapter;
	/**
	 * The full, unfiltered list. refreshList only reads it and builds filtered copies, so clearing
	 * the search can always restore every name.
	 */
	private ArrayList<String> mCityNames=new ArrayList<String>();

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		setCustomTitle("城市列表");
		invisbleRightTitle();
		setCustomContentView(R.layout.ui_city);
		initViews();
	}

	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {

	}

	private void initViews() {
		mSearchAdapter = new CityAdapter(this);
		mSearchET = (EditText) findViewById(R.id.search_city);
		mSearchET.setOnEditorActionListener(new CustomActionListener());
		ListView listView = (ListView) findViewById(R.id.city_listview);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setAdapter(mSearchAdapter);
		
		mSearchET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isEdit) {
					refreshList(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// initData must fill mCityNames before setData, so the adapter starts out showing every
		// city.
		initData();
		mSearchAdapter.setData(mCityNames);
	}

	// Suppresses list filtering while the search text is set programmatically
	private boolean isEdit=true;
	
	private void initData(){
		LoadConfig loadConfigData=(LoadConfig)ResponseCache.getDataObject
		(getApplicationContext(), Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
		ArrayList<Province> provinces = loadConfigData == null ? null : loadConfigData.getProvinces();
		Province province=null;
		// A missing cache entry, no provinces, no matching province or a province without cities
		// all leave mCityNames empty, and the list then shows nothing.
		if (provinces != null && provinces.size()>0) {
		  for(int i=0;i<provinces.size();i++){
			    String name=provinces.get(i).getName();
			    if (name != null && name.contains("广西")) {
			        province = provinces.get(i);
			        break;
				}
		  }
		  if (province != null) {
			  ArrayList<City> cities = province.getCitys();
			  if (cities != null && cities.size()>0) {
				  for(int j=0;j<cities.size();j++){
					  mCityNames.add(cities.get(j).getName());
				  }
			  }
		  }
		}
	}
	
	private void refreshList(String txt){
		ArrayList<String> matches=new ArrayList<String>();
		int size=mCityNames.size();
		// The match is a case-sensitive substring test. An empty query matches every name, so
		// clearing the box brings back the full list. A one-character query keeps only the names
		// that contain that character.
		for(int i=0;i<size;i++){
			String text = mCityNames.get(i);
			if (text.contains(txt)) {
				matches.add(mCityNames.get(i));
			}
		}
		mSearchAdapter.setData(matches);
	}
	
	private class CustomActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_NULL) {
				Intent intent = new Intent();
				intent.putExtra("city", mSearchET.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
			// Returns true for every action, not only search, so the editor treats all editor
			// actions as consumed.
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clearing isEdit around setText stops the watcher from refiltering. Without it, the
		// adapter data would change while getData's row is being read.
		isEdit=false;
		mSearchET.setText(mSearchAdapter.getData().get(position));
		mSearchET.setSelection(mSearchET.getText().length());
		isEdit=true;
		Intent intent = new Intent();
		intent.putExtra("city", mSearchET.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

}
