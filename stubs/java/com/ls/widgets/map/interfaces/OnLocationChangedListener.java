// Stand-in for the offline map widget's OnLocationChangedListener: told of the user's location.
package com.ls.widgets.map.interfaces;

import android.location.Location;

import com.ls.widgets.map.MapWidget;

public interface OnLocationChangedListener {
	void onLocationChanged(MapWidget v, Location location);
}
