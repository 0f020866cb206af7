// Stand-in for the map SDK's engine manager: there is no key here, so init reports the key as not verified.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private static final int KEY_NOT_VERIFIED = 300;
	private boolean mInited;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		mInited = true;
		if (listener != null) {
			listener.onGetPermissionState(KEY_NOT_VERIFIED);
		}
		return true;
	}

	public boolean start() {
		return mInited;
	}

	public void destroy() {
		mInited = false;
	}
}
