/*
 * Shows the home list of scenic spots for one city, with an ad image pager in the list header,
 * pull-to-refresh and paged load-more. On view creation it caches a scene configuration, requests
 * a fresh one, resolves the default city id from the cached load configuration, shows the cached
 * page and then starts a refresh. Every list request goes through one shared AsyncHttpClient and a
 * SceneryResponseHandler, which replaces or appends adapter data and keeps pageIndex in step with
 * the server. The search screen returns keywords and a city id through onActivityResult, which
 * cancels pending requests and refreshes. Tapping an item records it in a cached history map
 * before its detail screen opens.
 */
package com.melbevan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melbevan.GXSearchActivity;
import com.melbevan.GXTourDetailActivity;
import com.melbevan.R;
import com.melbevan.adapter.ImagePagerAdapter;
import com.melbevan.adapter.TourAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.CirclePageIndicator;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.interfaces.OnHomepageListener;
import com.melbevan.model.City;
import com.melbevan.model.HistorySceneryPayload;
import com.melbevan.model.LoadConfig;
import com.melbevan.model.Province;
import com.melbevan.model.SceneConfig;
import com.melbevan.model.SceneryDetail;
import com.melbevan.model.SceneryPayload;
import com.melbevan.services.LocationCalculateService;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GXHomeFragment extends GXBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Root layout inflated in onCreateViewEqually; the title helpers look up their views in it, so
	 * they must not run before it is set.
	 */
	private View mView;
	private XListView mListView;
	/**
	 * Set from the host activity in onAttachEqually; the cast throws ClassCastException if the
	 * activity does not implement OnHomepageListener.
	 */
	private OnHomepageListener mHomepageListener;
	/**
	 * Created lazily by whichever request runs first, then shared by the config and list requests.
	 */
	private AsyncHttpClient mAsyncHttpClient;
	/**
	 * Page to ask for next: set to 0 on refresh, raised by onLoadMore, and overwritten with the
	 * server's page index on each successful response.
	 */
	private int pageIndex;
	private TourAdapter mTourAdapter;

	private CirclePageIndicator mCirclePageIndicator;
	private ViewPager mImageViewPager;
	private ImagePagerAdapter mPagerAdapter;
	/**
	 * Sent with every list request; starts as the default city's id and is replaced by the city id
	 * the search screen returns.
	 */
	private String cityId;
	/**
	 * Search keywords sent with list requests; null when the last search returned none or an empty
	 * string.
	 */
	private String keyWords;
	/**
	 * City name shown in the title after a successful load; starts as the default city and follows
	 * the "city" preference after a search.
	 */
	private String city;

	@Override
	protected void onAttachEqually(Activity activity) throws BaseException {
		super.onAttachEqually(activity);
		mHomepageListener = (OnHomepageListener) activity;
	}

	@Override
	public View onCreateViewEqually(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) throws BaseException {
		// The bundled configuration is cached first, so a SceneConfig exists even before the
		// network request below returns and overwrites it.
		getConfigureData();
		sendConfigRequest(Utils.getVersionName(getActivity()));
		// Inflated before the title helpers are called, since each of them looks up its view in
		// mView.
		mView = inflater.inflate(R.layout.ui_home, null);
		setLeftTitleIcon(R.drawable.bt_action_menu);
		setRightTitleIcon(R.drawable.bt_action_search);
		setCustomTitle("景区(" + this.getString(R.string.default_city) + ")");
		// The default city id is resolved before initView, so it is already set when initView
		// starts the refresh.
		cityId = getDefaultCityId();
		mView.findViewById(R.id.title_left_icon).setOnClickListener(this);
		mView.findViewById(R.id.title_right_icon).setOnClickListener(this);
		initView();

		return mView;
	}

	protected void setRightTitleIcon(int id) {
		ImageView rightIcon = (ImageView) mView
				.findViewById(R.id.title_right_icon);
		rightIcon.setImageResource(id);
	}

	protected void setCustomTitle(String txt) {
		TextView title = (TextView) mView.findViewById(R.id.title_title);
		title.setText(txt);
	}

	/**
	 * Adds the header, which holds the image pager and indicator, to the list and wires the
	 * adapter and listeners. It then fills the list from the cached page before starting a
	 * refresh.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mListView = (XListView) mView.findViewById(R.id.tour_listview);
		View headerView = inflater.inflate(R.layout.ui_home_header, null);
		mListView.addHeaderView(headerView);
		mTourAdapter = new TourAdapter(getActivity());
		mListView.setAdapter(mTourAdapter);
		mListView.setDivider(null);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		// The pager lives in the header view, so it can only be found through the list after the
		// header has been added.
		mImageViewPager = (ViewPager) mListView.findViewById(R.id.home_imagepager);
		mCirclePageIndicator = (CirclePageIndicator) mListView
				.findViewById(R.id.home_indicator);
		initImageViewPager();
		// Show the cached list until the refresh completes
		SceneryPayload sceneryPayload = (SceneryPayload) ResponseCache
				.getDataObject(getActivity(),
						Constants.SHAREDPREFERENCES_CACHE, "SceneryPayload",
						null);
		if (sceneryPayload != null && sceneryPayload.getItems() != null
				&& sceneryPayload.getItems().size() > 0) {
			mTourAdapter.setData(sceneryPayload.getItems());
		}
		mListView.startRefresh();
	}

	protected void invisbleRightTitle() {
		ImageView rightIcon = (ImageView) mView
				.findViewById(R.id.title_right_icon);
		rightIcon.setVisibility(View.INVISIBLE);
		TextView rightTitle = (TextView) mView.findViewById(R.id.title_right_txt);
		rightTitle.setVisibility(View.INVISIBLE);
	}

	protected void setLeftTitleIcon(int id) {
		ImageView leftIcon = (ImageView) mView.findViewById(R.id.title_left_icon);
		leftIcon.setImageResource(id);
	}

	/**
	 * Builds the pager from the ads in the cached LoadConfig, one image URL per ad, in list order.
	 * With no cache or no ads, the pager is left without an adapter.
	 */
	private void initImageViewPager() {
		final LoadConfig loadConfigData = (LoadConfig) ResponseCache
				.getDataObject(getActivity(),
						Constants.SHAREDPREFERENCES_CACHE,
						"LoadConfig", null);
		if (loadConfigData == null
				|| loadConfigData.getAds() == null
				|| !(loadConfigData.getAds().size() > 0)) {
			return;
		}
		ArrayList<String> mImageUrls = new ArrayList<String>();
		for (int i = 0; i < loadConfigData.getAds().size(); i++) {
			mImageUrls.add(loadConfigData.getAds().get(i).getBitmap());
		}
		mPagerAdapter = new ImagePagerAdapter(getActivity());
		mImageViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.setImagesUrl(mImageUrls);
		mCirclePageIndicator.setViewPager(mImageViewPager);
		// The click position indexes the same ads list the URLs came from. The detail screen
		// receives a new SceneryDetail that carries only that ad's id.
		mPagerAdapter.setImageClickLisner(new ImagePagerAdapter.ImageClickLisner() {

			@Override
			public void imageClick(int position) {
				SceneryDetail sceneryDetail = new SceneryDetail();
				sceneryDetail.setId(loadConfigData.getAds().get(position).getId());
				Intent intent = new Intent(getActivity(),
						GXTourDetailActivity.class);
				intent.putExtra("SceneryDetail", sceneryDetail);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.anim_activity_out, R.anim.anim_activity_in);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_icon:
			if (mHomepageListener != null) {
				// 111 is passed as the menu position for this button; GXMenuFragment passes its
				// list positions to the same callback.
				mHomepageListener.onMenuClick(111);
			}
			break;
		case R.id.title_right_icon:
			Intent intent = new Intent(getActivity(), GXSearchActivity.class);
			// Request code 2 is the only one onActivityResult handles.
			startActivityForResult(intent, 2);
			getActivity().overridePendingTransition(R.anim.anim_activity_out,
					R.anim.anim_activity_in);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are the list's header views
		if (position == 0 || position == 1) {
			return;
		}
		// The history is read from the cache, changed and saved back on every tap.
		HistorySceneryPayload historySceneryPayload = (HistorySceneryPayload) ResponseCache
				.getDataObject(getActivity(),
						Constants.SHAREDPREFERENCES_CACHE,
						"HistorySceneryPayload", null);
		if (historySceneryPayload == null) {
			historySceneryPayload = new HistorySceneryPayload();
			ResponseCache.saveData(getActivity(),
					Constants.SHAREDPREFERENCES_CACHE,
					"HistorySceneryPayload", historySceneryPayload);

		}
		// Keyed by scenery id, so tapping a spot again replaces its entry instead of adding a
		// second one. The adapter index is the list position minus the two header rows, so
		// position 2 is item 0.
		Map<String, SceneryDetail> map = historySceneryPayload
				.getSceneryDetail();
		LogTool.d("","mTourAdapter.getData().get(position - 2): " + mTourAdapter.getData().get(position - 2));
		map.put(mTourAdapter.getData().get(position - 2).getId(),
				mTourAdapter.getData().get(position - 2));
		ResponseCache.saveData(getActivity(),
				Constants.SHAREDPREFERENCES_CACHE,
				"HistorySceneryPayload", historySceneryPayload);

		Intent intent = new Intent(getActivity(), GXTourDetailActivity.class);
		intent.putExtra("SceneryDetail", mTourAdapter.getData()
				.get(position - 2));
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.anim_activity_out,
				R.anim.anim_activity_in);
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 0 as type 1, so its response replaces both the list and
		// the cached page.
		this.pageIndex = 0;
		sendSeneryRequest(1);
	}

	@Override
	public void onLoadMore() {
		// The next page is requested, but the response then resets pageIndex to the server's
		// value, and a failure takes the increment back.
		pageIndex += 1;
		sendSeneryRequest(2);
	}

	/**
	 * Posts the list search with the current keywords, city id and pageIndex. The handler's type
	 * decides whether the result replaces or extends the list.
	 */
	private void sendSeneryRequest(int type) {
		LogTool.d("+++++++++","cityId: " + cityId);
		String token = "";
		// One client serves every request, so cancelRequests reaches them all.
		if (mAsyncHttpClient == null) {
			mAsyncHttpClient = new AsyncHttpClient();
		}
		String url = Constants.SENERY_SEARCH;
		mAsyncHttpClient.post(
				getActivity(),
				url,
				RequestParamsHelper.getSceneryParams(token, "CN", keyWords,
						cityId, pageIndex),
				new SceneryResponseHandler(type) {});
	}

	/**
	 * Stops the location service if it is already running and then starts it, so each successful
	 * list load begins a new run. The class name string must match the service's class, or the
	 * running check cannot find it.
	 */
	private void startNewSceneryService() {
		Intent intent = new Intent(getActivity(),
				LocationCalculateService.class);
		if (Utils.isServiceRunning(getActivity(),
				"com.melbevan.services.LocationCalculateService")) {
			getActivity().stopService(intent);
		}
		getActivity().startService(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogTool.d(getClass().getSimpleName(), "resultCode: " + resultCode + " requestCode:" + requestCode);
		// Pending requests are cancelled first so an older response cannot overwrite the new
		// search. The refresh indicators are then reset before a new refresh starts.
		if (requestCode == 2 && data != null) {
			if (mAsyncHttpClient != null) {
				mAsyncHttpClient.cancelRequests(getActivity(), true);
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (data.getStringExtra("keyWords") != null
					&& !"".equalsIgnoreCase(data.getStringExtra("keyWords"))) {
				keyWords = data.getStringExtra("keyWords");
			} else {
				keyWords = null;
			}
			// The city name is only replaced when the preference holds a non-empty value;
			// otherwise the previous name stays.
			if (!"".equalsIgnoreCase(mSharedPreferences.getString("city", ""))) {
				city = mSharedPreferences.getString("city", "");
			}
			// A missing cityId extra keeps the current city.
			if (data.getStringExtra("cityId") != null) {
				cityId = data.getStringExtra("cityId");
				LogTool.d(getClass().getSimpleName(), "onActivityResult cityId:" + cityId);
			}
			mListView.startRefresh();
		}
	}

	@Override
	public void onDestroyEqually() throws BaseException {
		super.onDestroyEqually();
		// Cancelling here keeps response handlers from reaching mListView or the activity after
		// the fragment is gone.
		if (mAsyncHttpClient != null) {
			mAsyncHttpClient.cancelRequests(getActivity(), true);
		}
	}

	/**
	 * Finds the first province whose name contains a fixed string, then the first city in it whose
	 * name contains the default city name, and stores and returns that city's id. It also resets
	 * city to the default name. With no cached LoadConfig, no matching province or no matching
	 * city, the current cityId is returned unchanged, which is null on first use.
	 */
	private String getDefaultCityId() {
		String defaultCityName = this.getString(R.string.default_city);
		this.city = this.getString(R.string.default_city);
		LoadConfig loadConfigData = (LoadConfig) ResponseCache
				.getDataObject(getActivity(),
						Constants.SHAREDPREFERENCES_CACHE,
						"LoadConfig", null);
		ArrayList<Province> provinces = loadConfigData == null ? null : loadConfigData.getProvinces();
		Province province = null;
		if (null != provinces && provinces.size() > 0) {
			for (int j = 0; j < provinces.size(); j++) {
				String provinceName = provinces.get(j).getName();
				if (null != provinceName && provinceName.contains("广西")) {
					province = provinces.get(j);
					break;
				}
			}
			if (null != province) {
				ArrayList<City> cities = province.getCitys();
				if (null != cities && cities.size() > 0) {
					for (int i = 0; i < cities.size(); i++) {
						String cityName = cities.get(i).getName();
						// Cities without a name are skipped.
						if (null == cityName) {

						} else if (cityName.contains(defaultCityName)) {
							cityId = cities.get(i).getId();
							LogTool.d(getClass().getSimpleName(), "defaultCityName: +" + defaultCityName + " cityId:" + cityId);
							return cityId;
						}
					}
				}
			}
		}
		return cityId;
	}

	/**
	 * Fetches the scene configuration for the app version and caches it as SceneConfig only when
	 * the response state is "Successful". Failures and other states leave the cached copy, such as
	 * the bundled one, in place.
	 */
	private void sendConfigRequest(String appVersion) {
		String token = "1234";
		if (mAsyncHttpClient == null) {
			mAsyncHttpClient = new AsyncHttpClient();
		}
		String url = Constants.LOAD_ALL_SCENEC;
		mAsyncHttpClient.post(
				getActivity(),
				url,
				RequestParamsHelper.getConfigParams(token, appVersion),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						LogTool.d(getClass().getSimpleName(), "City scene Config : " + content);
						JSONObject job;
						if (content != null) {
							try {
								job = new JSONObject(content);
								if ("Successful"
										.equalsIgnoreCase(job.getString("state"))) {
									GsonBuilder gBuilder = new GsonBuilder();
									Gson gson = gBuilder.create();
									SceneConfig sceneConfig = gson.fromJson(content,
											SceneConfig.class);
									ResponseCache.saveData(getActivity(),
											Constants.SHAREDPREFERENCES_CACHE,
											"SceneConfig", sceneConfig);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}
	
	/**
	 * Runs before the request in sendConfigRequest; once any SceneConfig is cached, the bundled
	 * file is not read again.
	 */
	private void getConfigureData() {
		SceneConfig cachedSceneConfig = (SceneConfig) ResponseCache.getDataObject(getActivity(), Constants.SHAREDPREFERENCES_CACHE, "SceneConfig", null);
		// Fall back to the bundled configuration when nothing is cached yet
		if (cachedSceneConfig == null) {
			GsonBuilder gBuilder = new GsonBuilder();
			Gson gson = gBuilder.create();
			SceneConfig sceneConfig = gson.fromJson(
					Utils.jsonParser(getActivity(), "SceneConfig.json"),
					SceneConfig.class);
			ResponseCache.saveData(getActivity(), Constants.SHAREDPREFERENCES_CACHE, "SceneConfig", sceneConfig);
		}
	}

	/**
	 * Handles one list response. Its type is fixed at construction, so each refresh and each load
	 * more gets its own handler.
	 */
	class SceneryResponseHandler extends AsyncHttpResponseHandler {

		// 1 = refresh, 2 = load more
		int type = 1;

		public SceneryResponseHandler(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			LogTool.d(getClass().getSimpleName(), "Scenery List: " + content);
			// Both indicators are stopped for either type, before parsing, so they end even when
			// the body is null or is not valid JSON.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (content != null) {
				try {
					JSONObject job = new JSONObject(content);
					if ("Successful".equalsIgnoreCase(job
							.getString("state"))) {
						Gson gson = new Gson();
						SceneryPayload sceneryPayload = gson.fromJson(
								job.getString("payload"), SceneryPayload.class);
						pageIndex = sceneryPayload.getPageIndex();
						if (sceneryPayload.getItems() != null
								&& sceneryPayload.getItems().size() > 0) {
							// Only a refresh writes the cache, so the list shown at startup is the
							// page the last refresh returned.
							if (type == 1) {
								ResponseCache.saveData(getActivity(),
										Constants.SHAREDPREFERENCES_CACHE,
										"SceneryPayload", sceneryPayload);
								mTourAdapter.setData(sceneryPayload.getItems());
							} else {
								mTourAdapter.addData(sceneryPayload.getItems());
							}
							if (null != city) {
								setCustomTitle("景区(" + city + ")");
							}
							startNewSceneryService();
						} else if (type == 1) {
							Toast.makeText(getActivity(), "未搜索到结果!",
									Toast.LENGTH_SHORT).show();
						}
					} else if (type == 2) {
						pageIndex--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_SHORT).show();
			LogTool.d(getClass().getSimpleName(), "Scenery List Error:" + error);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// Example: with pageIndex at 2, load more sends page 3. A network failure returns
			// pageIndex to 2, so the next load more asks for page 3 again.
			if (type == 2) {
				pageIndex--;
			}
		}
	}
}
