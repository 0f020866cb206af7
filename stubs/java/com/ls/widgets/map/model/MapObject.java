// Stand-in for the offline map widget's MapObject: a drawable pinned at a map position (in map image pixels) by its pivot.
package com.ls.widgets.map.model;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

public class MapObject {
	private final Object mId;
	private final Drawable mDrawable;
	private final Point mPosition;
	private final Point mPivot;
	private final boolean mTouchable;
	private final boolean mScalable;
	private Location mLocation;

	public MapObject(Object id, Drawable drawable, Point position, Point pivot, boolean isTouchable, boolean isScalable) {
		mId = id;
		mDrawable = drawable;
		mPosition = position;
		mPivot = pivot;
		mTouchable = isTouchable;
		mScalable = isScalable;
	}

	// places the object at a geographic location instead of its map position
	public void moveTo(Location location) {
		mLocation = location;
	}

	public Object getId() {
		return mId;
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	public Point getPosition() {
		return mPosition;
	}

	public Point getPivot() {
		return mPivot;
	}

	public boolean isTouchable() {
		return mTouchable;
	}

	public boolean isScalable() {
		return mScalable;
	}

	public Location getLocation() {
		return mLocation;
	}
}
