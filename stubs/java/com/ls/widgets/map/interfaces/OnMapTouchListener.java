// Stand-in for the offline map widget's OnMapTouchListener: told of a tap on the map.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapTouchedEvent;

public interface OnMapTouchListener {
	void onTouch(MapWidget v, MapTouchedEvent event);
}
