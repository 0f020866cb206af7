// Stand-in for the offline map widget's GPSConfig: stores the GPS settings.
package com.ls.widgets.map.config;

public class GPSConfig {
	private boolean mPassiveMode;
	private int mMinTime;
	private int mMinDistance;

	public void setPassiveMode(boolean passiveMode) {
		mPassiveMode = passiveMode;
	}

	public void setGPSUpdateInterval(int minTime, int minDistance) {
		mMinTime = minTime;
		mMinDistance = minDistance;
	}
}
