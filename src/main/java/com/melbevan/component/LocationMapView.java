/*
 * A Baidu MapView subclass that adds only the two-argument constructor used when inflating from
 * layout XML.
 */
package com.melbevan.component;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

public class LocationMapView extends MapView {

	public LocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
