// Stand-in for the map SDK's MapController: sets a MapView's zoom and centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void enableClick(boolean enable) {
		mMapView.mClickEnabled = enable;
	}

	public void setZoom(float zoom) {
		mMapView.setStatus(zoom, mMapView.getMapCenter());
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mMapView.setStatus(mMapView.mZoom, point);
		}
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	// the closest zoom at which the spans (plus a tenth for the markers) fit in the view
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		float zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (mMapView.viewHeight() * MapView.e6PerPixel(zoom) < latSpanE6 * 1.1
				|| mMapView.viewWidth() * MapView.e6PerPixel(zoom) < lonSpanE6 * 1.1)) {
			zoom--;
		}
		setZoom(zoom);
	}
}
