// Stand-in for the offline map widget's MapScrolledEvent: how far the map content moved on screen.
package com.ls.widgets.map.events;

public class MapScrolledEvent {
	private final int mDX, mDY;

	public MapScrolledEvent(int dx, int dy) {
		mDX = dx;
		mDY = dy;
	}

	public int getDX() {
		return mDX;
	}

	public int getDY() {
		return mDY;
	}
}
