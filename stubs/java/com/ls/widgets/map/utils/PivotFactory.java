// Stand-in for the offline map widget's PivotFactory: the point of a drawable that sits on a map object's position.
package com.ls.widgets.map.utils;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class PivotFactory {
	public enum PivotPosition {
		PIVOT_CENTER
	}

	public static Point createPivotPoint(Drawable drawable, PivotPosition position) {
		return new Point(drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
	}
}
