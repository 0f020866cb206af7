/*
 * A LocationClient asks for a fix at start and then about every ten seconds. Each fix goes through
 * showMarkers, which rebuilds one overlay holding the scenery from the intent extra
 * "SceneryObject" and the user. mFitted limits the automatic zoom and centring to the first fix,
 * so later fixes only move the user marker. The map view gets the resume, pause, destroy and state
 * save and restore calls. In destroy, the location listener is removed and the client stopped
 * before the overlay is cleared and the map destroyed.
 */
package com.melbevan;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melbevan.exception.BaseException;
import com.melbevan.model.SceneryDetail;

/**
 * 路线: the user's position and the scenery on one map, fitted to both.
 */
public class GXRoutePlanActivity extends GXBaseActivity {

	private MapView mMapView = null;
	private MapController mMapController = null;
	private ItemizedOverlay<OverlayItem> mOverlay = null;
	private LocationClient mLocClient;
	private SceneryDetail mSceneryDetail;
	/**
	 * Set at the first fix and never cleared, so later fixes leave the user's own zoom and panning
	 * alone.
	 */
	private boolean mFitted;

	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Degrees become the E6 integers GeoPoint takes: latitude 31.2304 becomes 31230400,
			// and the cast drops anything past the sixth decimal.
			showMarkers(new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)));
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		invisbleRightTitle();
		setCustomContentView(R.layout.ui_direction_map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		mSceneryDetail = (SceneryDetail) getIntent().getSerializableExtra("SceneryObject");
		mOverlay = new ItemizedOverlay<OverlayItem>(
				getResources().getDrawable(R.drawable.icon_poi_tourist_location), mMapView);
		mMapView.getOverlays().add(mOverlay);
		// Draws the scenery marker, if there is one, before any fix has arrived.
		showMarkers(null);
		if (mSceneryDetail != null) {
			setCustomTitle(mSceneryDetail.getName());
			// Without a scenery the map stays at its default centre until the first fix animates
			// it to the user.
			mMapController.setCenter(getSceneryPoint());
		}

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for bd09ll latitude and longitude, the Baidu coordinates the GeoPoints on this map
		// are built from.
		option.setCoorType("bd09ll");
		// A fix about every 10000 ms, each one redrawing both markers.
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Asks for a fix right away instead of waiting for the first scan interval.
		mLocClient.requestLocation();
	}

	private GeoPoint getSceneryPoint() {
		return new GeoPoint((int) (mSceneryDetail.getLatitude() * 1E6),
				(int) (mSceneryDetail.getLongitude() * 1E6));
	}

	/**
	 * Puts the scenery and, once known, the user on the map; at the first fix the view spans
	 * both and centres on their midpoint.
	 */
	private void showMarkers(GeoPoint userPoint) {
		// Everything is removed and added again, so each fix moves the single user marker instead
		// of adding another.
		mOverlay.removeAll();
		GeoPoint sceneryPoint = null;
		if (mSceneryDetail != null) {
			sceneryPoint = getSceneryPoint();
			mOverlay.addItem(new OverlayItem(sceneryPoint, mSceneryDetail.getName(), ""));
		}
		if (userPoint != null) {
			OverlayItem user = new OverlayItem(userPoint, "我的位置", "");
			// Replaces the overlay's default tourist icon for this item only, so the user and the
			// scenery are told apart.
			user.setMarker(getResources().getDrawable(android.R.drawable.ic_menu_mylocation));
			mOverlay.addItem(user);
			if (!mFitted) {
				mFitted = true;
				if (sceneryPoint == null) {
					mMapController.animateTo(userPoint);
				} else {
					int lat1 = userPoint.getLatitudeE6(), lon1 = userPoint.getLongitudeE6();
					int lat2 = sceneryPoint.getLatitudeE6(), lon2 = sceneryPoint.getLongitudeE6();
					// Example: user at (31230000, 121470000) and scenery at (31250000, 121500000)
					// give a span of 20000 by 30000 and a centre of (31240000, 121485000); the sum
					// of two E6 values stays within int range.
					mMapController.zoomToSpan(Math.abs(lat1 - lat2), Math.abs(lon1 - lon2));
					mMapController.animateTo(new GeoPoint((lat1 + lat2) / 2, (lon1 + lon2) / 2));
				}
			}
		}
		mMapView.refresh();
	}

	@Override
	protected void onLeftTitleClick() {
		super.onLeftTitleClick();
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onResumeEqually() throws BaseException {
		super.onResumeEqually();
		mMapView.onResume();
	}

	@Override
	public void onPauseEqually() throws BaseException {
		super.onPauseEqually();
		mMapView.onPause();
	}

	@Override
	public void onDestroyEqually() throws BaseException {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(mLocationListener);
			mLocClient.stop();
			// Nulling the client makes this teardown skip the location part if it runs again.
			mLocClient = null;
		}
		mOverlay.removeAll();
		mMapView.destroy();
		super.onDestroyEqually();
	}

	/**
	 * Overridden directly rather than through the hook, so the map's state is written into the
	 * same bundle right after the activity's own.
	 */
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

}
