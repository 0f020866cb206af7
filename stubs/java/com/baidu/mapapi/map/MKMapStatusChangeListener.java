// Stand-in for the map SDK's MKMapStatusChangeListener: told of zoom and centre changes.
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {
	void onMapStatusChange(MKMapStatus status);
}
