// Stand-in for the map SDK's Overlay: a layer a MapView draws and offers taps to.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public class Overlay {
	void draw(Canvas canvas, MapView mapView) {
	}

	boolean tapAt(MapView mapView, int x, int y) {
		return false;
	}
}
