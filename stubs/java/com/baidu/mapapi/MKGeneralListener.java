// Stand-in for the map SDK's engine listener (network state, key check result; 0 = key accepted).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
