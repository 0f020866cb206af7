// Stand-in for the map SDK's MyLocationOverlay: draws the user's position (accuracy circle, compass heading); a tap on it reaches dispatchTap().
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	/**
	 * Only NORMAL exists here, and the stored mode never changes the drawing; the SDK's enum also
	 * has following and compass modes.
	 */
	public enum LocationMode {
		NORMAL
	}

	private static final int DOT_RADIUS = 8;
	private static final double METERS_PER_E6 = 0.111;
	private final MapView mMapView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LocationData mData;
	private boolean mCompass;
	private LocationMode mMode = LocationMode.NORMAL;

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
		mMapView.invalidate();
	}

	public void enableCompass() {
		mCompass = true;
		mMapView.invalidate();
	}

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	protected boolean dispatchTap() {
		return false;
	}

	private GeoPoint point() {
		return mData == null ? null : new GeoPoint((int) (mData.latitude * 1E6), (int) (mData.longitude * 1E6));
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		GeoPoint g = point();
		if (g == null) {
			return;
		}
		Point p = mapView.toPixels(g);
		Point edge = mapView.toPixels(new GeoPoint(g.getLatitudeE6() + (int) (mData.accuracy / METERS_PER_E6), g.getLongitudeE6()));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x330000FF);
		canvas.drawCircle(p.x, p.y, Math.max(p.y - edge.y, DOT_RADIUS), mPaint);
		mPaint.setColor(0xFF1E6FFF);
		canvas.drawCircle(p.x, p.y, DOT_RADIUS, mPaint);
		if (mCompass) {
			double a = Math.toRadians(mData.direction);
			mPaint.setStrokeWidth(3);
			canvas.drawLine(p.x, p.y, (float) (p.x + 3 * DOT_RADIUS * Math.sin(a)), (float) (p.y - 3 * DOT_RADIUS * Math.cos(a)), mPaint);
		}
	}

	@Override
	boolean tapAt(MapView mapView, int x, int y) {
		GeoPoint g = point();
		if (g == null) {
			return false;
		}
		Point p = mapView.toPixels(g);
		return Math.hypot(x - p.x, y - p.y) <= 2 * DOT_RADIUS && dispatchTap();
	}
}
