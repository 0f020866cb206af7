// Stand-in for the offline map widget's ObjectTouchEvent: one touched map object (its layer and id).
package com.ls.widgets.map.events;

public class ObjectTouchEvent {
	private final long mLayerId;
	private final Object mObjectId;

	public ObjectTouchEvent(long layerId, Object objectId) {
		mLayerId = layerId;
		mObjectId = objectId;
	}

	public long getLayerId() {
		return mLayerId;
	}

	public Object getObjectId() {
		return mObjectId;
	}
}
