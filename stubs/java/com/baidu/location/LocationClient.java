// Stand-in for the location SDK's LocationClient: hands on to android.location.LocationManager and reports each fix as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	private String provider() {
		return mOption.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mManager.requestLocationUpdates(provider(), mOption.scanSpan, 0f, mUpdates, Looper.getMainLooper());
		}
	}

	public void stop() {
		if (mStarted) {
			mStarted = false;
			mManager.removeUpdates(mUpdates);
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	// answers with the last known position, on the main thread, when there is one
	public void requestLocation() {
		final Location last = mStarted ? mManager.getLastKnownLocation(provider()) : null;
		if (last != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(last);
				}
			});
		}
	}

	/**
	 * coorType and addrType are never read, so fixes go out in the provider's own coordinates with
	 * no address. The real client converts to the requested coordinate type.
	 */
	private void deliver(Location location) {
		BDLocation bdLocation = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
