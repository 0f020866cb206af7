// Stand-in for the offline map widget's MapEventsListener: told before and after each zoom step.
package com.ls.widgets.map.interfaces;

public interface MapEventsListener {
	void onPreZoomIn();

	void onPreZoomOut();

	void onPostZoomIn();

	void onPostZoomOut();
}
