// Stand-in for the map SDK's MKMapStatus: the map's state reported to MKMapStatusChangeListener.
package com.baidu.mapapi.map;

public class MKMapStatus {
	public float zoom;
}
