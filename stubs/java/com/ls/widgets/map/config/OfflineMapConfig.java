// Stand-in for the offline map widget's OfflineMapConfig: the widget's settings (pinch zoom and zoom limits are used by MapWidget).
package com.ls.widgets.map.config;

public class OfflineMapConfig {
	private final GPSConfig mGpsConfig = new GPSConfig();
	private final MapGraphicsConfig mGraphicsConfig = new MapGraphicsConfig();
	/**
	 * The zoom-button, fling and centring flags are only stored; the stub MapWidget never reads
	 * them, so it shows no zoom buttons, unlike the widget.
	 */
	private boolean mZoomBtnsVisible;
	private boolean mPinchZoomEnabled = true;
	private boolean mFlingEnabled;
	private boolean mMapCenteringEnabled;
	private int mMaxZoomLevelLimit = 20;
	private int mMinZoomLevelLimit = 0;

	public void setZoomBtnsVisible(boolean visible) {
		mZoomBtnsVisible = visible;
	}

	public void setPinchZoomEnabled(boolean enabled) {
		mPinchZoomEnabled = enabled;
	}

	public boolean isPinchZoomEnabled() {
		return mPinchZoomEnabled;
	}

	public void setFlingEnabled(boolean enabled) {
		mFlingEnabled = enabled;
	}

	public void setMapCenteringEnabled(boolean enabled) {
		mMapCenteringEnabled = enabled;
	}

	public void setMaxZoomLevelLimit(int level) {
		mMaxZoomLevelLimit = level;
	}

	public int getMaxZoomLevelLimit() {
		return mMaxZoomLevelLimit;
	}

	public void setMinZoomLevelLimit(int level) {
		mMinZoomLevelLimit = level;
	}

	public int getMinZoomLevelLimit() {
		return mMinZoomLevelLimit;
	}

	public GPSConfig getGpsConfig() {
		return mGpsConfig;
	}

	public MapGraphicsConfig getGraphicsConfig() {
		return mGraphicsConfig;
	}
}
