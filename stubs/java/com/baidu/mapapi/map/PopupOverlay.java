// Stand-in for the map SDK's PopupOverlay: shows a view in the MapView above a point; a click on it reaches the PopupClickListener.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView mMapView;
	private final PopupClickListener mListener;
	private View mShown;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		if (mShown != null && mShown != view) {
			hidePop();
		}
		MapView.PopupParams params = new MapView.PopupParams(point, yOffset);
		if (view.getParent() == mMapView) {
			view.setLayoutParams(params);
		} else {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			mMapView.addView(view, params);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickedPopup(0);
				}
			}
		});
		mShown = view;
	}

	public void hidePop() {
		if (mShown != null) {
			mShown.setOnClickListener(null);
			mMapView.removeView(mShown);
			mShown = null;
		}
	}
}
