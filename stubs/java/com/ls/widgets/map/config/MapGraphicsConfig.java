// Stand-in for the offline map widget's MapGraphicsConfig: stores the location accuracy area colours.
package com.ls.widgets.map.config;

public class MapGraphicsConfig {
	private int mAccuracyAreaColor;
	private int mAccuracyAreaBorderColor;

	public void setAccuracyAreaColor(int color) {
		mAccuracyAreaColor = color;
	}

	public void setAccuracyAreaBorderColor(int color) {
		mAccuracyAreaBorderColor = color;
	}
}
