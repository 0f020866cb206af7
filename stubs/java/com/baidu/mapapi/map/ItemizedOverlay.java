// Stand-in for the map SDK's ItemizedOverlay: markers drawn at their points (bottom centre), a tap on one reaches onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final MapView mMapView;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
		mMapView = mapView;
	}

	public void addItem(Item item) {
		mItems.add(item);
		mMapView.invalidate();
	}

	public void updateItem(Item item) {
		mMapView.invalidate();
	}

	public void removeAll() {
		mItems.clear();
		mMapView.invalidate();
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public ArrayList<Item> getAllItem() {
		return new ArrayList<Item>(mItems);
	}

	public int getLatSpanE6() {
		int[] b = bounds();
		return b == null ? 0 : b[2] - b[0];
	}

	public int getLonSpanE6() {
		int[] b = bounds();
		return b == null ? 0 : b[3] - b[1];
	}

	public GeoPoint getCenter() {
		int[] b = bounds();
		return b == null ? mMapView.getMapCenter() : new GeoPoint((b[0] + b[2]) / 2, (b[1] + b[3]) / 2);
	}

	public boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	// {minLat, minLon, maxLat, maxLon} of the items, null when there are none
	private int[] bounds() {
		if (mItems.isEmpty()) {
			return null;
		}
		int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
		for (Item item : mItems) {
			GeoPoint p = item.getPoint();
			b[0] = Math.min(b[0], p.getLatitudeE6());
			b[1] = Math.min(b[1], p.getLongitudeE6());
			b[2] = Math.max(b[2], p.getLatitudeE6());
			b[3] = Math.max(b[3], p.getLongitudeE6());
		}
		return b;
	}

	private Drawable marker(Item item) {
		return item.mMarker != null ? item.mMarker : mDefaultMarker;
	}

	private Rect markerRect(Item item, MapView mapView) {
		Drawable d = marker(item);
		Point p = mapView.toPixels(item.getPoint());
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : mItems) {
			Drawable d = marker(item);
			if (d != null) {
				d.setBounds(markerRect(item, mapView));
				d.draw(canvas);
			}
		}
	}

	@Override
	boolean tapAt(MapView mapView, int x, int y) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (marker(mItems.get(i)) != null && markerRect(mItems.get(i), mapView).contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
