/*
 * Shows cached scenic spots as tappable markers on a Baidu map. The isFromHome extra decides
 * whether the title bar offers a back button or a city picker plus a home button. onCreateEqually
 * reads the cached LoadConfig and builds the city list, then after a short delay calls initOverlay
 * for a fixed city name; picking a city clears the markers and calls initOverlay again with that
 * name. A marker tap, or a zoom that leaves exactly one spot on screen, sets mCurSceneryDetail and
 * shows the popup, and a popup click opens that spot's detail screen. The activity forwards its
 * lifecycle calls to the map view.
 */
package com.melbevan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melbevan.adapter.HomeMapPopupAdapter;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.LoadConfig;
import com.melbevan.model.SceneryDetail;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.util.ArrayList;

public class GXHomeMapActivity extends GXBaseActivity implements MKMapStatusChangeListener,
		AdapterView.OnItemClickListener {
	private MapView mMapView = null;
	private MapController mMapController = null;

	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	private ArrayList<OverlayItem> mItems = null;
	/**
	 * Holds the spot for each marker in the order the markers were added, so a marker index from
	 * onTap also indexes this list.
	 */
	private ArrayList<SceneryDetail> mOverlayDetails = null;
	private TextView mPopTextView = null;
	private OverlayItem mCurItem = null;
	private View popView;
	private ImageView mArrowImageView = null;
	/**
	 * Decoded once; only its height is used, as the offset that places the popup above a marker.
	 */
	private Bitmap tmpIconBitmap;
	/**
	 * Holds the last zoom seen by onMapStatusChange; it starts at 0, so the first status report
	 * with a non-zero zoom triggers a rescan.
	 */
	private float zoom;// 缩放比

	private View menuView;
	private ListView menuListView;
	private HomeMapPopupAdapter menuAdapter;
	private PopupWindow menuPopupWindow;

	/**
	 * Holds the spot that a popup click opens; a marker tap or the single-spot rescan sets it, and
	 * it stays null until one of them runs.
	 */
	private SceneryDetail mCurSceneryDetail;
	private LoadConfig mConfig;

	private boolean isFromHome = false;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {
		super.onCreateEqually(savedInstanceState);
		tmpIconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_poi_hotel_location);
		// With the extra set, the left button closes this screen; otherwise it opens the city list
		// and the right button goes to the home screen.
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
		if (isFromHome) {
			invisbleRightTitle();
			setLeftTitleIcon(R.drawable.bt_action_menu);
		} else {
			setLeftTitleIcon(R.drawable.bt_action_search);
			setRightTitleIcon(R.drawable.bt_topcorner_orange);
			setRightTitle(R.string.map_home_righttopbar_txt);
		}
		setCustomContentView(R.layout.ui_direction_map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		// Registers this activity so that zoom changes reach onMapStatusChange.
		mMapView.regMapStatusChangeListener(this);
		// loadData must run before initPopview, because the city list is filled from mConfig.
		loadData(savedInstanceState);
		initPopview();
		setCustomTitle(getString(R.string.app_name));
		// Runs 200 ms after creation on the main thread. Until then mOverlay and pop are null,
		// which the null checks in clearOverlay, the tap handler and the rescan allow for.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initOverlay("南宁");
			}
		}, 200);

	}

	@Override
	protected void onLeftTitleClick() {
		if (isFromHome) {
			finish();
			overridePendingTransition(0, R.anim.anim_activity_finish);
		} else {
			showCitiesPopwindow();
		}
	}

	private void loadData(Bundle savedInstanceState) {
		// Reads the LoadConfig from the shared-preferences cache; when it is null, initOverlay and
		// the rescan return without drawing anything.
		mConfig = (LoadConfig) ResponseCache.getDataObject(this,
				Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
	}

	private void initPopview() {
		menuView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.ui_home_map_cities_pop, null);
		menuListView = (ListView) menuView.findViewById(R.id.listview);
		menuAdapter = new HomeMapPopupAdapter(this);
		menuListView.setAdapter(menuAdapter);
		menuAdapter.setData(mConfig == null ? null : mConfig.getProvinces());
		menuListView.setOnItemClickListener(this);
	}

	private void showCitiesPopwindow() {
		// The window is half the screen height, e.g. a 1280 px screen gives 640; each call wraps
		// the same menuView in a new PopupWindow.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		menuPopupWindow = Utils
				.creatPopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, screenHeight / 2);
		menuPopupWindow.showAsDropDown(getLeftView());
	}

	private void initOverlay(String cityName) {
		// Without cached spots, no overlay or popup is created, and mOverlay and pop keep their
		// previous values.
		if (mConfig == null || mConfig.getScenics() == null) {
			return;
		}
		mOverlay = new MyOverlay(getResources()
				.getDrawable(R.drawable.icon_poi_tourist_location), mMapView);
		mOverlayDetails = new ArrayList<SceneryDetail>();
		for (SceneryDetail sceneryDetail : mConfig.getScenics()) {
			// A null city name keeps every spot; otherwise the spot's city name must contain it as
			// a substring. Spots with a zero latitude or longitude are skipped.
			if ((cityName == null || cityName != null && sceneryDetail.getCityName().contains(cityName))
					&& sceneryDetail.getLatitude() != 0 && sceneryDetail.getLongitude() != 0) {
				// Degrees are scaled to microdegrees and truncated, e.g. 22.8167 becomes 22816700.
				GeoPoint p1 = new GeoPoint((int) (sceneryDetail.getLatitude() * 1E6),
						(int) (sceneryDetail.getLongitude() * 1E6));
				OverlayItem item1 = new OverlayItem(p1, sceneryDetail.getName(), "");
				item1.setMarker(getResources().getDrawable(R.drawable.icon_poi_tourist_location));
				mOverlay.addItem(item1);
				mOverlayDetails.add(sceneryDetail);
			}
		}

		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		mMapView.getOverlays().add(mOverlay);
		// Zooms so that the span of all markers fits on screen, then centers the map on them.
		mMapController.zoomToSpan(mOverlay.getLatSpanE6(), mOverlay.getLonSpanE6());
		mMapController.animateTo(mOverlay.getCenter());
		mMapView.refresh();

		// 点击popup
		PopupClickListener popListener = new PopupClickListener() {

			@Override
			public void onClickedPopup(int index) {
				intentToNext();
			}
		};

		// A new popup overlay is built on each city change; its click opens whichever spot is in
		// mCurSceneryDetail at that moment.
		pop = new PopupOverlay(mMapView, popListener);
		mPopTextView = new TextView(this);
		mPopTextView.setBackgroundResource(R.drawable.map_description_background);
		mPopTextView.setGravity(Gravity.CENTER);
		mPopTextView.setTextColor(Color.WHITE);
		mPopTextView.setWidth(80);
		popView = getLayoutInflater().inflate(R.layout.ui_poi_pop, null);
		mArrowImageView = (ImageView) popView.findViewById(R.id.poi_pop_arrow_img);
		// mPopTextView is reassigned to the text view inside popView, which is the view showPopup
		// displays.
		mPopTextView = (TextView) popView.findViewById(R.id.poi_pop_txt);
	}

	private void intentToNext() {
		// Passes the current spot and finishes this screen, so going back from the detail screen
		// does not return to this map.
		Intent intent = new Intent(this, GXTourDetailActivity.class);
		intent.putExtra("SceneryDetail", mCurSceneryDetail);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
		LogTool.v("TEST", "----click pop----" + mCurSceneryDetail.getName());
	}

	private void clearOverlay() {
		// Markers and popup are removed only if they exist; this runs before a new city is drawn
		// and again on destroy.
		if (mOverlay != null) {
			mOverlay.removeAll();
		}
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.removeView(mPopTextView);
		mMapView.refresh();
	}

	@Override
	protected void onRightTitleClick() {
		super.onRightTitleClick();
		Intent intent = new Intent(this, GXHomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
	}

	@Override
	protected void onResumeEqually() throws BaseException {
		super.onResumeEqually();
		// The map view is resumed and paused together with the activity.
		mMapView.onResume();
	}

	@Override
	public void onPauseEqually() throws BaseException {
		super.onPauseEqually();
		mMapView.onPause();
	}

	@Override
	public void onDestroyEqually() throws BaseException {
		// Overlays are cleared while the map view still exists, and only then is the map view
		// destroyed.
		clearOverlay();
		mMapView.destroy();
		super.onDestroyEqually();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// index is the marker's position in the overlay, which matches its position in
			// mOverlayDetails because the same loop filled both.
			mCurItem = getItem(index);
			mCurSceneryDetail = mOverlayDetails.get(index);
			mArrowImageView.setVisibility(View.VISIBLE);
			mPopTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mPopTextView.setText(mCurItem.getTitle() + "\n" + mCurItem.getSnippet());
			GeoPoint pt = mCurItem.getPoint();
			// The icon height offsets the popup so it sits above the marker point.
			pop.showPopup(popView, pt, tmpIconBitmap.getHeight());
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on the map away from any marker hides the popup.
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(mPopTextView);
			}
			return false;
		}
	}

	/**
	 * 
	 * 获得每屏经度、纬度范围中的景点
	 * 
	 */
	private void getScreenGeoPoints() {
		// The screen bounds are the center plus or minus half the spans, in microdegrees: a center
		// latitude of 22800000 with a span of 200000 gives 22700000 to 22900000.
		GeoPoint mCenter = mMapView.getMapCenter();

		int lat = mCenter.getLatitudeE6();
		int lng = mCenter.getLongitudeE6();
		int LatSpan = mMapView.getLatitudeSpan();
		int LngSpan = mMapView.getLongitudeSpan();
		int topLat = lat + LatSpan / 2;
		int bottomLat = lat - LatSpan / 2;
		int leftLng = lng - LngSpan / 2;
		int rightLng = lng + LngSpan / 2;
		ArrayList<OverlayItem> list = new ArrayList<OverlayItem>();
		OverlayItem item;
		int onlyOneIndex = 0;
		// pop stays null until initOverlay has run with cached spots, so no popup can be shown
		// before that.
		if (mConfig == null || mConfig.getScenics() == null || pop == null) {
			return;
		}
		// Every cached spot is checked, not only those of the current city, and zero coordinates
		// are not skipped here; onlyOneIndex ends as the index of the last spot found inside the
		// bounds.
		for (int i = 0; i < mConfig.getScenics().size(); i++) {
			SceneryDetail sceneryDetail = mConfig.getScenics().get(i);
			GeoPoint p1 = new GeoPoint((int) (sceneryDetail.getLatitude() * 1E6),
					(int) (sceneryDetail.getLongitude() * 1E6));
			OverlayItem item1 = new OverlayItem(p1, sceneryDetail.getName(), "");
			int latE6 = p1.getLatitudeE6();
			int lonE6 = p1.getLongitudeE6();
			// 遍历每屏中所有景点
			if (latE6 > bottomLat && latE6 < topLat && lonE6 > leftLng && lonE6 < rightLng) {
				list.add(item1);
				onlyOneIndex = i;
			}
		}
		// 当显示的景点为单个时，指定所单个的景点要显示的内容
		if (list.size() == 1) {
			item = list.get(0);
			mArrowImageView.setVisibility(View.VISIBLE);
			mPopTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mPopTextView.setText(item.getTitle() + "\n" + item.getSnippet());
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(mPopTextView);
			}
			pop.showPopup(popView, item.getPoint(), tmpIconBitmap.getHeight());
			// Only one index was recorded, so onlyOneIndex is that single spot's position in the
			// cached list.
			mCurSceneryDetail = mConfig.getScenics().get(onlyOneIndex);
		}
	}

	@Override
	public void onMapStatusChange(MKMapStatus status) {
		float zoom = status.zoom;
		// Only a zoom change larger than 1e-6 triggers a rescan; panning at the same zoom does
		// not.
		if (Math.abs(this.zoom - zoom) > 1e-6) {
			getScreenGeoPoints();
			this.zoom = zoom;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The old markers and popup are removed before the chosen city is drawn. menuPopupWindow
		// was set by showCitiesPopwindow, which showed the list this click came from.
		clearOverlay();
		menuPopupWindow.dismiss();
		String cityName = menuAdapter.getItem(position);
		initOverlay(cityName);
	}

}
