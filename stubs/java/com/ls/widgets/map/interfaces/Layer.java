// Stand-in for the offline map widget's Layer: a group of map objects.
package com.ls.widgets.map.interfaces;

import com.ls.widgets.map.model.MapObject;

public interface Layer {
	void addMapObject(MapObject mapObject);
}
