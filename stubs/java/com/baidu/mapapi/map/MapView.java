// Stand-in for the map SDK's MapView: a FrameLayout drawing its overlays at a linear projection around the centre, reporting taps and status changes.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;
	private static final String KEY_ZOOM = "mapview.zoom", KEY_LAT = "mapview.lat", KEY_LON = "mapview.lon";
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKMapStatusChangeListener mStatusListener;
	private View mZoomControls;
	float mZoom = 12f;
	private int mCenterLat, mCenterLon;
	boolean mClickEnabled = true;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	private final Runnable mReportStatus = new Runnable() {
		@Override
		public void run() {
			if (mStatusListener != null) {
				MKMapStatus status = new MKMapStatus();
				status.zoom = mZoom;
				mStatusListener.onMapStatusChange(status);
			}
		}
	};

	// a popup's place: its view's bottom centre yOffset pixels above the point
	static class PopupParams extends FrameLayout.LayoutParams {
		final GeoPoint point;
		final int yOffset;

		PopupParams(GeoPoint point, int yOffset) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.point = point;
			this.yOffset = yOffset;
		}
	}

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && mZoomControls == null) {
			LinearLayout controls = new LinearLayout(getContext());
			controls.addView(zoomButton("+", 1));
			controls.addView(zoomButton("-", -1));
			mZoomControls = controls;
			addView(controls, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!on && mZoomControls != null) {
			removeView(mZoomControls);
			mZoomControls = null;
		}
	}

	private Button zoomButton(String text, final int step) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.setZoom(mZoom + step);
			}
		});
		return button;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		invalidate();
		requestLayout();
	}

	public void onResume() {
		refresh();
	}

	public void onPause() {
		mHandler.removeCallbacks(mReportStatus);
	}

	public void destroy() {
		mHandler.removeCallbacks(mReportStatus);
		mStatusListener = null;
		mOverlays.clear();
		removeAllViews();
		mZoomControls = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat(KEY_ZOOM, mZoom);
		outState.putInt(KEY_LAT, mCenterLat);
		outState.putInt(KEY_LON, mCenterLon);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			mZoom = savedInstanceState.getFloat(KEY_ZOOM);
			mCenterLat = savedInstanceState.getInt(KEY_LAT);
			mCenterLon = savedInstanceState.getInt(KEY_LON);
			refresh();
		}
	}

	public void regMapStatusChangeListener(MKMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(mCenterLat, mCenterLon);
	}

	public int getLatitudeSpan() {
		return (int) Math.round(viewHeight() * e6PerPixel(mZoom));
	}

	public int getLongitudeSpan() {
		return (int) Math.round(viewWidth() * e6PerPixel(mZoom));
	}

	// the pixel in this view where a point is drawn
	public Point toPixels(GeoPoint point) {
		double scale = e6PerPixel(mZoom);
		// Latitude maps to pixels linearly here, while the SDK's map uses a Mercator projection,
		// so points far from the centre sit elsewhere than on the real map.
		return new Point((int) Math.round(viewWidth() / 2.0 + (point.getLongitudeE6() - mCenterLon) / scale),
				(int) Math.round(viewHeight() / 2.0 - (point.getLatitudeE6() - mCenterLat) / scale));
	}

	// the point drawn at a pixel of this view
	public GeoPoint fromPixels(int x, int y) {
		double scale = e6PerPixel(mZoom);
		return new GeoPoint((int) Math.round(mCenterLat - (y - viewHeight() / 2.0) * scale),
				(int) Math.round(mCenterLon + (x - viewWidth() / 2.0) * scale));
	}

	// microdegrees per pixel: 256-pixel world tiles doubling with each zoom level
	static double e6PerPixel(float zoom) {
		return 360E6 / (256 * Math.pow(2, zoom));
	}

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	void setStatus(float zoom, GeoPoint center) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		if (zoom == mZoom && center.getLatitudeE6() == mCenterLat && center.getLongitudeE6() == mCenterLon) {
			return;
		}
		mZoom = zoom;
		mCenterLat = Math.max(-90000000, Math.min(90000000, center.getLatitudeE6()));
		mCenterLon = center.getLongitudeE6();
		refresh();
		mHandler.removeCallbacks(mReportStatus);
		mHandler.post(mReportStatus);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof PopupParams) {
				PopupParams params = (PopupParams) child.getLayoutParams();
				Point p = toPixels(params.point);
				int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
				child.layout(p.x - w / 2, p.y - params.yOffset - h, p.x - w / 2 + w, p.y - params.yOffset);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stub paints one flat colour under the overlays, where the SDK's MapView draws its
		// map tiles, so nothing but overlays and popups appears.
		canvas.drawColor(0xFFEFEBE2);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY)
					> ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragging = true;
			}
			if (mDragging) {
				double scale = e6PerPixel(mZoom);
				setStatus(mZoom, new GeoPoint((int) (mCenterLat + (event.getY() - mLastY) * scale),
						(int) (mCenterLon - (event.getX() - mLastX) * scale)));
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging && mClickEnabled) {
				tap((int) event.getX(), (int) event.getY());
			}
			break;
		}
		return true;
	}

	private void tap(int x, int y) {
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tapAt(this, x, y)) {
				return;
			}
		}
		GeoPoint point = fromPixels(x, y);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlays.get(i)).onTap(point, this)) {
				return;
			}
		}
	}
}
