/*
 * Shows the scenery from the launching intent as a single marker on a map, centred on its
 * coordinates at zoom 14. Tapping the marker opens a text bubble with the scenery's name and
 * address. initOverlay builds the marker overlay and the bubble view, MyOverlay's tap handlers
 * show or hide the bubble, and the right title button passes the same scenery to the route
 * planning screen. The activity forwards resume, pause, destroy, save and restore to the map view.
 */
package com.melbevan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melbevan.exception.BaseException;
import com.melbevan.model.SceneryDetail;

import java.util.ArrayList;

/**
 * 景点位置
 */
public class GXSceneryLocationMapActivity extends GXBaseActivity {

	private MapView mMapView = null;
	private MapController mMapController = null;
	
	private MyOverlay mOverlay = null;

	private PopupOverlay pop = null; // 弹出泡泡图层
	private ArrayList<OverlayItem> mItems = null;
	
	private SceneryDetail mSceneryDetail;
	
	private TextView mPopTextView = null;
	private OverlayItem mCurItem = null;
	
	/**
	 * Decoded only for its height, which showPopup uses to lift the bubble above the marker point.
	 */
	private Bitmap tmpIconBitmap;
	
	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		tmpIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_poi_hotel_location);
		setRightTitleIcon(R.drawable.bt_topcorner_orange);
		setRightTitle(R.string.map_righttopbar_txt);
		setCustomContentView(R.layout.ui_direction_map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		getIntentData();
		// Without a scenery in the intent, no overlay, bubble or centre is set, and the map keeps
		// its default view.
		initOverlay();
		if(mSceneryDetail != null) {
			// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			GeoPoint p = new GeoPoint(
					(int) (mSceneryDetail.getLatitude() * 1E6), 
					(int) (mSceneryDetail.getLongitude() * 1E6));
			// 设置地图中心点
			mMapController.setCenter(p);
			setCustomTitle(mSceneryDetail.getName());
		}
	}
	
	private void getIntentData() {
		mSceneryDetail = (SceneryDetail)getIntent().getSerializableExtra("SceneryObject");
	}
	
	/**
	 * 初始化覆盖物
	 */
	private void initOverlay() {
		if(mSceneryDetail != null) {
			mOverlay = new MyOverlay(
					getResources().getDrawable(R.drawable.icon_poi_tourist_location), 
					mMapView);
			// 用给定的经纬度构造GeoPoint，单位是微度 (度 * 1E6)
			GeoPoint p1 = new GeoPoint(
					(int) (mSceneryDetail.getLatitude() * 1E6), 
					(int) (mSceneryDetail.getLongitude() * 1E6));
			// 构造OverlayItem的三个参数依次为：item位置，标题，文字片段
			OverlayItem item1 = new OverlayItem(p1, mSceneryDetail.getName(), "");
			item1.setMarker(getResources().getDrawable(R.drawable.icon_poi_tourist_location));
			// 将item 添加到overlay中
			mOverlay.addItem(item1);
			
			mItems = new ArrayList<OverlayItem>();
			mItems.addAll(mOverlay.getAllItem());

			mMapView.getOverlays().add(mOverlay);
			// 刷新地图以显示覆盖物
			mMapView.refresh();
			
			// 生成一个文字泡泡View，作点击poi后弹出的气泡
			PopupClickListener popListener = new PopupClickListener() {

				@Override
				public void onClickedPopup(int index) {
					// 更新OverlayItem
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
			};
			// The bubble and its text view are created only here, so the tap handlers in MyOverlay
			// depend on a scenery having been given.
			pop = new PopupOverlay(mMapView, popListener);
			mPopTextView = new TextView(this);
			mPopTextView.setBackgroundResource(R.drawable.map_description_background);
			mPopTextView.setGravity(Gravity.CENTER);
			mPopTextView.setTextColor(Color.WHITE);
			mPopTextView.setWidth(80);
		}
	}

	/**
	 * Removes the marker, hides the bubble and detaches its text view before onDestroyEqually
	 * destroys the map view. The null checks let teardown run when no scenery was given.
	 */
	private void clearOverlay() {
		if (mOverlay != null) {
			mOverlay.removeAll();
		}
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.removeView(mPopTextView);
		mMapView.refresh();
	}

	public class MyOverlay extends ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// mCurItem is kept so that a click on the bubble can update and redraw that item. The
			// bubble always shows the scenery's own name, address and coordinates, whatever index
			// was tapped, and with one item these match.
			mCurItem = getItem(index);

			mPopTextView.setText(mSceneryDetail.getName() + "\n" + mSceneryDetail.getAddress());
			// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
      GeoPoint pt = new GeoPoint(
      		(int) (mSceneryDetail.getLatitude() * 1E6), 
      		(int) (mSceneryDetail.getLongitude() * 1E6));
			pop.showPopup(mPopTextView, pt, tmpIconBitmap.getHeight());

			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(mPopTextView);
			}
			return false;
		}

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
		Intent intent = new Intent(this, GXRoutePlanActivity.class);
		intent.putExtra("SceneryObject", mSceneryDetail);
		startActivity(intent);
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
		clearOverlay();
		mMapView.destroy();
		super.onDestroyEqually();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the map view's state into the activity bundle, and onRestoreInstanceState hands it
		// back to the map view.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
