// Stand-in for the offline map widget's OnMapScrollListener: told when the map is dragged.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.events.MapScrolledEvent;

public interface OnMapScrollListener {
	void onScrolledEvent(MapWidget v, MapScrolledEvent event);
}
