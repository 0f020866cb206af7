/*
 * Shows a map around one scenery spot, passed in the intent as "SceneryObject", together with the
 * user's position and nearby POIs grouped by category. onCreateEqually sets up the map, starts the
 * location client and fetches all POIs for the spot once, keeping them in totalList. Each category
 * button filters totalList into resultList through addPOIResults, which rebuilds the overlays and
 * adds the spot's marker last. Tapping a POI marker opens a popup whose click opens the detail
 * screen for mCurPoiSearchItem, and the list button hands totalList to GXSurroundListActivity
 * through POIResult.
 */
package com.melbevan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.component.LocationMapView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.POIResult;
import com.melbevan.model.POISearchItem;
import com.melbevan.model.SceneryDetail;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GX surround travel map search
 * 
 */
public class GXSurroundMapActivity extends GXBaseActivity implements
		View.OnClickListener {

	/**
	 * Map related
	 */
	private LocationMapView mMapView = null;
	private MapController mMapController = null;

	private LocationData locData = null;
	private LocationClient mLocClient;

	/**
	 * Registered on the location client in onCreateEqually and unregistered in onDestroyEqually.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();

	private locationOverlay myLocationOverlay = null;
	/**
	 * Set only by the location button. The next location callback centres the map on that fix and
	 * clears the flag, so the periodic updates do not move the map.
	 */
	private boolean isRequest = false;

	// Location category View
	private ImageView mCurrentButton = null;
	private ImageView mFoodButton = null;
	private ImageView mHotelButton = null;
	private ImageView mEntertainmentButton = null;
	private ImageView mCommunicationButton = null;
	private ImageView mServiceButton = null;

	// Custom the tag view
	private View popView = null;

	// All POI search results
	private ArrayList<POISearchItem> totalList;
	// Results of the selected category
	private ArrayList<POISearchItem> resultList = new ArrayList<POISearchItem>();

	/**
	 * The POI behind the open popup. It is null when the popup shows the scenery spot, and then a
	 * popup click does nothing.
	 */
	private POISearchItem mCurPoiSearchItem = null;

	// The scenic spots
	private SceneryDetail mSceneryDetail = null;

	private MyOverlay mPOIOverlay = null;
	private MyOverlay mSceneryOverlay = null;
	private PopupOverlay poiPop = null;
	/**
	 * Only its height is used, as the popup's offset from the marker point in onTap.
	 */
	private Bitmap tmpIconBitmap;
	private TextView mPopTextView = null;
	private ImageView mArrowImageView = null;

	/**
	 * Last tapped marker, set in MyOverlay.onTap and read for the popup text and position.
	 */
	private OverlayItem mCurItem = null;

	private AsyncHttpClient mAsyncHttpClient;

	/**
	 * Shown while the POI request runs. It is set to null after dismissal so later dismiss checks
	 * skip it.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);

		tmpIconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_poi_hotel_location);

		// Show list buttons
		setCustomTitle(R.string.map_surround_title_txt);
		setRightTitleIcon(R.drawable.bt_voice_list);
		setCustomContentView(R.layout.ui_surround_map);

		mCurrentButton = (ImageView) findViewById(R.id.surround_map_location_btn);

		mFoodButton = (ImageView) findViewById(R.id.surround_map_food_btn);
		mHotelButton = (ImageView) findViewById(R.id.surround_map_hotel_btn);
		mEntertainmentButton = (ImageView) findViewById(R.id.surround_map_entertainment_btn);
		mCommunicationButton = (ImageView) findViewById(R.id.surround_map_communication_btn);
		mServiceButton = (ImageView) findViewById(R.id.surround_map_service_btn);

		mCurrentButton.setOnClickListener(this);

		mFoodButton.setOnClickListener(this);
		mHotelButton.setOnClickListener(this);
		mEntertainmentButton.setOnClickListener(this);
		mCommunicationButton.setOnClickListener(this);
		mServiceButton.setOnClickListener(this);

		// Map initialization
		mMapView = (LocationMapView) findViewById(R.id.bmapView);
		// Get MapController
		mMapController = mMapView.getController();
		// Choose maps level
		mMapController.setZoom(14);
		// Make the map clickable
		mMapController.enableClick(true);
		// Show the built-in zoom controls
		mMapView.setBuiltInZoomControls(true);

		// Positioning service related initialization
		mLocClient = new LocationClient(this);
		// A single LocationData is reused: the listener overwrites its fields on every fix.
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Return address information with the location
		option.setAddrType("all");
		option.setOpenGps(true);
		// Set coordinate system
		option.setCoorType("bd09ll");
		// Set the interval for the request positioning
		option.setScanSpan(10000);

		// With a scan span of 10000 ms the client reports a fix about every 10 seconds, in bd09ll
		// coordinates, which the listener turns into GeoPoints.
		mLocClient.setLocOption(option);
		mLocClient.start();

		// Location data update
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		// Update the map
		mMapView.refresh();

		// May be null when the intent lacks the extra. initCustomPopView draws the spot marker
		// only when it is set.
		mSceneryDetail = (SceneryDetail) this.getIntent().getSerializableExtra(
				"SceneryObject");

		// Must run before any category tap, since addPOIResults and onTap use poiPop, popView and
		// its child views created here.
		initCustomPopView();
		// Request the data
		sendPOISearchRequest(null);
	}

	private void initCustomPopView() {
		if (mSceneryDetail != null) {
			mSceneryOverlay = new MyOverlay(getResources().getDrawable(
					R.drawable.icon_poi_tourist_location), mMapView);
			// GeoPoint takes microdegrees: a latitude of 22.8167 becomes (int)(22.8167 * 1E6) =
			// 22816700, and the cast drops any remaining fraction.
			GeoPoint sceneryPoint = new GeoPoint(
					(int) (mSceneryDetail.getLatitude() * 1E6),
					(int) (mSceneryDetail.getLongitude() * 1E6));
			OverlayItem sceneryItem = new OverlayItem(sceneryPoint,
					mSceneryDetail.getName(), mSceneryDetail.getAddress());
			sceneryItem.setMarker(getResources().getDrawable(
					R.drawable.icon_poi_tourist_location));
			mSceneryOverlay.addItem(sceneryItem);
			mMapController.animateTo(sceneryPoint);

			mMapView.getOverlays().add(mSceneryOverlay);
			mMapView.refresh();
		}

		// A popup click leads to intentToNext, which only navigates when a POI, not the spot, is
		// selected.
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {

				LogTool.v("TEST", "---onClickedPopup---" + index);
				intentToNext();
			}
		};

		poiPop = new PopupOverlay(mMapView, popListener);
		// Inflated once and reused for every popup. onTap only changes its text, gravity and arrow
		// visibility.
		popView = this.getLayoutInflater().inflate(R.layout.ui_poi_pop, null);
		mArrowImageView = (ImageView) popView.findViewById(R.id.poi_pop_arrow_img);
		mPopTextView = (TextView) popView.findViewById(R.id.poi_pop_txt);
	}

	/**
	 * Responds to the manual location button by requesting a new location fix
	 */
	private void requestLocClick() {
		isRequest = true;
		mLocClient.requestLocation();
	}

	/**
	 * requestType goes straight into the request parameters, and onCreateEqually passes null. The
	 * whole response is kept in totalList, and the category buttons filter it locally.
	 */
	private void sendPOISearchRequest(String requestType) {

		mProgressDialog = Utils.showProgressDialog(this);
		String token = "1234";
		// A new client is made on each call, so onDestroyEqually cancels requests only through the
		// most recent one.
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.post(this,
				Constants.POI_SEARCH,
				RequestParamsHelper.getPOISearchParams(
						token, mSceneryDetail.getId(), requestType, ""),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						
						LogTool.d("TEST", "POI Result: " + content);
						
						// The dialog is dismissed before the body is checked, so every exit path
						// below leaves it closed.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}

						// A null body is treated as a load failure, the same as a state other than
						// Successful or a JSON error below.
						if (content == null) {
							Toast.makeText(GXSurroundMapActivity.this,
									"数据加载失败！", Toast.LENGTH_SHORT).show();
							return;
						}

						JSONObject obj = null;
						String state = null;
						try {
							obj = new JSONObject(content);
							state = obj.getString("state");

							if ("Successful".equalsIgnoreCase(state)) {
								// This local list shadows the field of the same name. It is filled
								// completely and then assigned to totalList in one step, so a
								// parse error partway through leaves the previous totalList in
								// place.
								ArrayList<POISearchItem> resultList = new ArrayList<POISearchItem>();
								JSONArray payLoadArray = obj
										.getJSONArray("payload");
								for (int i = 0; i < payLoadArray.length(); i++) {
									// Each array element is read as a JSON string and mapped to a
									// POISearchItem by Gson.
									String itemStr = payLoadArray.getString(i);
									Gson gson = new Gson();
									POISearchItem poiSearchItem = gson.fromJson(
											itemStr, POISearchItem.class);
									resultList.add(poiSearchItem);
								}
								totalList = resultList;
							} else {
								Toast.makeText(GXSurroundMapActivity.this,
										"数据加载失败！", Toast.LENGTH_SHORT).show();
								return;
							}

						} catch (JSONException e) {
							Toast.makeText(GXSurroundMapActivity.this,
									"数据加载失败！", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						Toast.makeText(GXSurroundMapActivity.this, "数据加载失败！",
								Toast.LENGTH_SHORT).show();

						// Same cleanup as in onSuccess, so the dialog closes whichever callback
						// runs.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
					}

				});
	}

	/**
	 * Filters totalList by exact category code into resultList, then redraws the map: it clears
	 * the overlays, adds one marker per matching POI with an icon chosen by its code, and then
	 * adds the spot marker. Marker indices in mPOIOverlay match resultList positions, which onTap
	 * relies on.
	 */
	private void addPOIResults(String categoryTag) {
		// Cleared before the null check, so a category tap before the data arrives leaves
		// resultList empty.
		resultList.clear();

		// The list has not yet loaded data
		if (totalList == null) {
			return;
		}

		for (POISearchItem item : totalList) {

			if (item.getCategoryCode().equals(categoryTag)) {
				resultList.add(item);
			}
		}

		// All map overlays but the location one are cleared here, the scenery overlay from
		// initCustomPopView included. This is why the scenery marker is added again below.
		clearOverlay();

		// The restaurant icon is only the default. Each branch below sets a marker for its
		// category, and a code outside category_000 to category_004 keeps this default.
		mPOIOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_poi_restaurant_location), mMapView);

		GeoPoint geoPoint = null;
		for (int index = 0; index < resultList.size(); index++) {
			POISearchItem poiSearchItem = resultList.get(index);
			geoPoint = new GeoPoint(
					(int) (poiSearchItem.getLatitude() * 1E6),
					(int) (poiSearchItem.getLongitude() * 1E6));
			OverlayItem overlayItem = new OverlayItem(geoPoint,
					poiSearchItem.getName(), poiSearchItem.getAddress());

			if ("category_001".equals(poiSearchItem.getCategoryCode())) {
				overlayItem.setMarker(getResources().getDrawable(
						R.drawable.icon_poi_hotel_location));

			} else if ("category_000"
					.equals(poiSearchItem
							.getCategoryCode())) {
				overlayItem.setMarker(getResources().getDrawable(
						R.drawable.icon_poi_restaurant_location));

			} else if ("category_004"
					.equals(poiSearchItem
							.getCategoryCode())) {
				overlayItem.setMarker(getResources().getDrawable(
						R.drawable.icon_poi_entertainment_location));

			} else if ("category_002"
					.equals(poiSearchItem
							.getCategoryCode())) {
				overlayItem.setMarker(getResources().getDrawable(
						R.drawable.icon_poi_communication_location));

			} else if ("category_003"
					.equals(poiSearchItem
							.getCategoryCode())) {
				overlayItem.setMarker(getResources().getDrawable(
						R.drawable.icon_poi_service_location));
			}

			mPOIOverlay.addItem(overlayItem);
		}

		// Added tourist attractions
		GeoPoint sceneryPoint = new GeoPoint(
				(int) (mSceneryDetail.getLatitude() * 1E6),
				(int) (mSceneryDetail.getLongitude() * 1E6));
		// With three matching POIs this item gets index 3, one past the last resultList entry.
		OverlayItem sceneryItem = new OverlayItem(sceneryPoint,
				mSceneryDetail.getName(), mSceneryDetail.getAddress());
		sceneryItem.setMarker(getResources().getDrawable(
				R.drawable.icon_poi_tourist_location));
		mPOIOverlay.addItem(sceneryItem);

		mMapView.getOverlays().add(mPOIOverlay);
		// geoPoint holds the last POI added, so the map centres on that POI rather than on the
		// scenery point. With no POI in the category the map stays where it is.
		if (geoPoint != null) {
			mMapView.getController().animateTo(geoPoint);
		}
		mMapView.refresh();
	}

	/**
	 * Resets the map to the location overlay alone: it empties the POI overlay, hides the popup
	 * and detaches popView. myLocationOverlay is added back right after the clear so the user's
	 * position stays drawn.
	 */
	private void clearOverlay() {
		if (mPOIOverlay != null) {
			mPOIOverlay.removeAll();
		}

		if (poiPop != null) {
			poiPop.hidePop();
		}

		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.removeView(popView);
		mMapView.refresh();
	}

	@Override
	protected void onLeftTitleClick() {
		super.onLeftTitleClick();

		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	protected void onRightTitleClick() {
		super.onRightTitleClick();

		// Without loaded data the list button does nothing. POIResult holds the list for the next
		// screen rather than the Intent carrying it.
		if (totalList != null) {
			POIResult.getInstance().setPoiSearchList(totalList);
			Intent i = new Intent(this, GXSurroundListActivity.class);
			this.startActivity(i);
			overridePendingTransition(R.anim.anim_activity_out,
					R.anim.anim_activity_in);
		}
	}

	@Override
	protected void onResumeEqually() throws BaseException {
		// The map view's onResume, onPause, destroy and state calls are paired with the matching
		// activity callbacks.
		mMapView.onResume();
		super.onResumeEqually();
	}

	@Override
	public void onPauseEqually() throws BaseException {
		mMapView.onPause();
		super.onPauseEqually();
	}

	@Override
	public void onDestroyEqually() throws BaseException {
		// Location callbacks are stopped before the map view is destroyed below, because each
		// callback refreshes the map.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
			mLocClient = null;
		}
		if (mAsyncHttpClient != null) {
			// Cancels requests tied to this activity, through the last created client only.
			mAsyncHttpClient.cancelRequests(this, true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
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

	/**
	 * Navigate to the next page
	 */
	private void intentToNext() {
		// Null when the spot was tapped or nothing was selected, and then the popup click does
		// nothing.
		if (mCurPoiSearchItem != null) {
			Intent i = new Intent(this, GXSurroundDetailActivity.class);
			i.putExtra("SceneryDetail", mCurPoiSearchItem);
			startActivity(i);

			overridePendingTransition(R.anim.anim_activity_out,
					R.anim.anim_activity_in);
		}
	}

	/**
	 * Monitoring the map location
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			// The fields are written in place on the shared locData. setData and refresh then
			// redraw the position on the map.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			// Direction of the location
			locData.direction = location.getDerect();
			
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			
			// Only a fix requested by the location button moves the map. The overlay is then put
			// back into NORMAL mode.
			if (isRequest) {
				LogTool.d("LocationOverlay",
						"receive location, animate to it");
				mMapController.animateTo(new GeoPoint(
						(int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6)));
				isRequest = false;
				myLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Returns true with no further action for taps on the user's own position marker.
			return true;
		}

	}

	/**
	 * Overlay of tappable POI markers
	 */
	private class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {

			OverlayItem item = getItem(index);
			mCurItem = item;
			LogTool.v("TEST", "Index: " + index + " --- OverlayItem: "
					+ item.getTitle() + " Geo: "
					+ item.getPoint().getLatitudeE6() + " / "
					+ item.getPoint().getLongitudeE6());

			// The tapped index reads from resultList only when it is within resultList and the
			// title differs from the scenery name. The scenery marker is added last in
			// addPOIResults, so its index falls past the POI entries and takes the else
			// branch.
			if(resultList.size() > index && !mCurItem.getTitle().equals(mSceneryDetail.getName())) {
				mCurPoiSearchItem = resultList.get(index);
				mArrowImageView.setVisibility(View.VISIBLE);
				mPopTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				mPopTextView.setText(mCurItem.getTitle() + "\n" + mCurItem.getSnippet());
				GeoPoint pt = mCurItem.getPoint();
				// tmpIconBitmap's height is passed as the popup's offset from the tapped point.
				poiPop.showPopup(popView, pt, tmpIconBitmap.getHeight());
				
			} else {
				mCurPoiSearchItem = null;
				// The spot popup has no arrow and centred text, and because mCurPoiSearchItem is
				// null a click on it does nothing.
				mArrowImageView.setVisibility(View.INVISIBLE);
				mPopTextView.setGravity(Gravity.CENTER);
				mPopTextView.setText(mCurItem.getTitle() + "\n" + mCurItem.getSnippet());
				GeoPoint pt = mCurItem.getPoint();
				poiPop.showPopup(popView, pt, tmpIconBitmap.getHeight());
			}
			
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {

			// Close the pop
			if (poiPop != null) {
				// A tap anywhere on the map hides an open popup and detaches its view. It returns
				// false, so the tap is not reported as handled.
				poiPop.hidePop();
				mMapView.removeView(popView);
			}

			return false;
		}
	}

	@Override
	public void onClick(View v) {

		// The category buttons act as a single choice: each one selects itself and deselects the
		// other four before filtering. The location button leaves the selection unchanged.
		switch (v.getId()) {
		case R.id.surround_map_location_btn: {
			requestLocClick();
		}
			break;

		case R.id.surround_map_food_btn: {
			mFoodButton.setSelected(true);
			mHotelButton.setSelected(false);
			mEntertainmentButton.setSelected(false);
			mCommunicationButton.setSelected(false);
			mServiceButton.setSelected(false);
			addPOIResults("category_000");
		}
			break;

		case R.id.surround_map_entertainment_btn: {
			mFoodButton.setSelected(false);
			mHotelButton.setSelected(false);
			mEntertainmentButton.setSelected(true);
			mCommunicationButton.setSelected(false);
			mServiceButton.setSelected(false);
			addPOIResults("category_004");
		}
			break;

		case R.id.surround_map_hotel_btn: {
			mFoodButton.setSelected(false);
			mHotelButton.setSelected(true);
			mEntertainmentButton.setSelected(false);
			mCommunicationButton.setSelected(false);
			mServiceButton.setSelected(false);
			addPOIResults("category_001");
		}
			break;

		case R.id.surround_map_communication_btn: {
			mFoodButton.setSelected(false);
			mHotelButton.setSelected(false);
			mEntertainmentButton.setSelected(false);
			mCommunicationButton.setSelected(true);
			mServiceButton.setSelected(false);
			addPOIResults("category_002");
		}
			break;

		case R.id.surround_map_service_btn: {
			mFoodButton.setSelected(false);
			mHotelButton.setSelected(false);
			mEntertainmentButton.setSelected(false);
			mCommunicationButton.setSelected(false);
			mServiceButton.setSelected(true);
			addPOIResults("category_003");
		}
			break;
		}
	}
}
