// Stand-in for the offline map widget's MapTouchedEvent: where the map was touched and the objects under the touch, topmost first.
package com.ls.widgets.map.events;

import java.util.ArrayList;

public class MapTouchedEvent {
	private final ArrayList<ObjectTouchEvent> mTouched;
	private final int mMapX, mMapY, mScreenX, mScreenY;

	public MapTouchedEvent(ArrayList<ObjectTouchEvent> touched, int mapX, int mapY, int screenX, int screenY) {
		mTouched = touched;
		mMapX = mapX;
		mMapY = mapY;
		mScreenX = screenX;
		mScreenY = screenY;
	}

	public ArrayList<ObjectTouchEvent> getTouchedObjectIds() {
		return mTouched;
	}

	public int getMapX() {
		return mMapX;
	}

	public int getMapY() {
		return mMapY;
	}

	public int getScreenX() {
		return mScreenX;
	}

	public int getScreenY() {
		return mScreenY;
	}
}
