/*
 * Search screen for scenic spots. It loads the cached spots for the selected city id, filters them
 * as the user types, and returns the keywords and city id to the caller as the activity result.
 * mSceneries holds the full list for the current cityId, and the adapter shows either that list or
 * a filtered copy. cityId is resolved from the cached LoadConfig provinces when the screen starts,
 * and again after the city picker (request code 2) returns, followed by a reload. isEdit stops the
 * text watcher from filtering while the code itself sets the text.
 */
package com.melbevan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevan.adapter.SearchAdapter;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.City;
import com.melbevan.model.LoadConfig;
import com.melbevan.model.Province;
import com.melbevan.model.SceneConfig;
import com.melbevan.model.SceneryDetail;
import com.melbevan.utilities.LogTool;

import java.util.ArrayList;

public class GXSearchActivity extends GXBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText mSearchET;
	private TextView mSearchBtn;
	private TextView mCity;
	private ImageView mDeleteBtn;
	private SearchAdapter mSearchAdapter;
	/**
	 * Full, unfiltered spot list for the current cityId; refreshData replaces its contents in
	 * place, and refreshList only reads it.
	 */
	private ArrayList<SceneryDetail> mSceneries = new ArrayList<SceneryDetail>();
	/**
	 * Set false only inside onItemClick while the field is filled in by code, so that change does
	 * not re-filter the list.
	 */
	private boolean isEdit = true;
	/**
	 * Stays null until getDefaultCityId or onActivityResult finds a matching city; refreshData
	 * compares payload ids against it, so a null id matches nothing and nothing is loaded.
	 */
	private String cityId;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		// 设置隐藏标题栏
		invisibleTitle();
		// 设置contentView
		setCustomContentView(R.layout.ui_search);
		initViews();
	}



	private void initViews() {
		mSearchAdapter = new SearchAdapter(this);
		mCity = (TextView) findViewById(R.id.search_city);
		// The label shows the saved city name when one is stored and non-empty, otherwise the
		// default city string resource.
		if (!"".equalsIgnoreCase(mSharedPreferences.getString("city", ""))) {
			mCity.setText(mSharedPreferences.getString("city", ""));
		} else {
			mCity.setText(getString(R.string.default_city));
			LogTool.d("Default", "Default: "
					+ getString(R.string.default_city) + "---" + cityId);
		}
		// Resolved before refreshData runs at the end of initViews, because refreshData picks the
		// payload entry by this id.
		cityId = getDefaultCityId();
		mSearchBtn = (TextView) findViewById(R.id.search_ben);
		mDeleteBtn = (ImageView) findViewById(R.id.search_delete_icon);
		mSearchET = (EditText) findViewById(R.id.search_et);
		mSearchBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		findViewById(R.id.city_layout).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.search_listview);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setAdapter(mSearchAdapter);
		// Every edit re-filters mSceneries by the trimmed text, unless isEdit is false.
		mSearchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (isEdit) {
					refreshList(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Must run after the adapter is created and cityId is resolved.
		refreshData();

	}

	/**
	 * Reads the cached SceneConfig and takes the first payload entry whose id equals cityId,
	 * ignoring case. A missing or empty cache returns at once and leaves the current list as it
	 * is. A matching entry with no scenics clears both the list and the adapter. If no entry
	 * matches, the previous list stays.
	 */
	private void refreshData() {
		SceneConfig cachedSceneConfig = (SceneConfig) ResponseCache
				.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE,
						"SceneConfig", null);
		if (cachedSceneConfig == null || cachedSceneConfig.getPayload() == null
				|| cachedSceneConfig.getPayload().size() <= 0) {
			return;
		}
		int size = cachedSceneConfig.getPayload().size();
		for (int i = 0; i < size; i++) {
			String id = cachedSceneConfig.getPayload().get(i).getId();
			if (id != null && id.equalsIgnoreCase(cityId)) {
				if (cachedSceneConfig.getPayload().get(i) != null
						&& cachedSceneConfig.getPayload().get(i).getScenics() != null
						&& cachedSceneConfig.getPayload().get(i).getScenics().size() > 0) {
					// Clear before addAll so that switching cities replaces the old spots instead
					// of appending to them.
					mSceneries.clear();
					mSceneries.addAll(cachedSceneConfig.getPayload().get(i)
							.getScenics());
					mSearchAdapter.setData(mSceneries);
				} else {
					mSceneries.clear();
					mSearchAdapter.clearData();
					return;
				}
				break;
			}
		}
	}

	/**
	 * Keeps spots whose name contains the text as a case-sensitive substring, in their original
	 * order. For example, an empty string is contained in every name, so clearing the field shows
	 * the whole list again, and "Park" does not match a name that only contains "park".
	 */
	private void refreshList(String txt) {
		ArrayList<SceneryDetail> matches = new ArrayList<SceneryDetail>();
		int size = mSceneries.size();
		for (int i = 0; i < size; i++) {
			if (mSceneries.get(i).getName().contains(txt)) {
				matches.add(mSceneries.get(i));
			}
		}
		mSearchAdapter.setData(matches);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Saves the shown city name under "city" so getDefaultCityId picks it up next time, then
		// returns the trimmed keywords and cityId to the caller and closes.
		case R.id.search_ben:
			mSharedPreferences.edit()
					.putString("city", mCity.getText().toString()).commit();
			intent = new Intent();
			intent.putExtra("keyWords", mSearchET.getText().toString().trim());
			intent.putExtra("cityId", cityId);
			setResult(RESULT_OK, intent);
			finish();
			break;

		case R.id.city_layout:
			intent = new Intent(this, GXCityActivity.class);
			// Request code 2 is the value onActivityResult checks for.
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.anim_activity_out,
					R.anim.anim_activity_in);
			break;

		case R.id.search_delete_icon:
			// Setting empty text fires the watcher, which shows the full list again.
			mSearchET.setText("");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		LogTool.d(getClass().getSimpleName(), "resultCode: " + resultCode
				+ " requestCode:" + requestCode);
		// Any result code is accepted; only a non-null data intent is needed.
		if (requestCode == 2 && data != null) {
			String city = data.getStringExtra("city");
			mCity.setText(city);
			LoadConfig loadConfigData = (LoadConfig) ResponseCache
					.getDataObject(getApplicationContext(),
							Constants.SHAREDPREFERENCES_CACHE, "LoadConfig",
							null);
			ArrayList<Province> provinces = loadConfigData == null ? null : loadConfigData.getProvinces();
			if (provinces != null && provinces.size() > 0) {

				Province province = null;

				// Finds the first province whose name contains the fixed province literal, then
				// the city whose name equals the picked name ignoring case. If nothing matches,
				// cityId keeps its previous value.
				for (int j = 0; j < provinces.size(); j++) {
					String provinceName = provinces.get(j).getName();
					if (provinceName != null && provinceName.contains("广西")) {
						province = provinces.get(j);
						break;
					}
				}
				if (province != null) {
					ArrayList<City> cities = province.getCitys();
					if (cities != null && cities.size() > 0) {
						for (int i = 0; i < cities.size(); i++) {
							if (city != null
									&& city.equalsIgnoreCase(cities.get(i)
											.getName())) {
								cityId = cities.get(i).getId();
								LogTool.d(getClass().getSimpleName(),
										"onActivityResult city: +" + city
												+ " cityId:" + cityId);
								break;
							}
						}
					}
				}

			}
			// Reloads the spots for the new cityId, or for the unchanged one when no city matched.
			refreshData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Disabling isEdit keeps the list as shown while the field is filled with the tapped name;
		// setSelection then moves the cursor to the end.
		isEdit = false;
		mSearchET.setText(mSearchAdapter.getData().get(position).getName());
		mSearchET.setSelection(mSearchET.getText().length());
		isEdit = true;
	}

	/**
	 * Takes the saved city name, or the literal default when the key is absent, and searches the
	 * same province as onActivityResult. Here the match is partial: a saved name "X" matches a
	 * city named "X City". The method also assigns cityId, and when nothing matches it returns the
	 * current value, which is null on the first call.
	 */
	private String getDefaultCityId() {
		String defaultCityName = mSharedPreferences.getString("city", "南宁");
		LoadConfig loadConfigData = (LoadConfig) ResponseCache.getDataObject(
				getApplicationContext(), Constants.SHAREDPREFERENCES_CACHE,
				"LoadConfig", null);
		ArrayList<Province> provinces = loadConfigData == null ? null : loadConfigData.getProvinces();
		if (provinces != null && provinces.size() > 0) {

			Province province = null;

			for (int j = 0; j < provinces.size(); j++) {
				String provinceName = provinces.get(j).getName();
				if (provinceName != null && provinceName.contains("广西")) {
					province = provinces.get(j);
					break;
				}
			}
			if (province != null) {
				ArrayList<City> cities = province.getCitys();
				if (cities != null && cities.size() > 0) {
					for (int i = 0; i < cities.size(); i++) {
						String city = cities.get(i).getName();
						if (city != null && city.contains(defaultCityName)) {
							cityId = cities.get(i).getId();
							LogTool.d(getClass().getSimpleName(),
									"defaultCityName: +" + defaultCityName
											+ " cityId:" + cityId);
							return cityId;
						}
					}
				}
			}
		}
		return cityId;
	}
}
