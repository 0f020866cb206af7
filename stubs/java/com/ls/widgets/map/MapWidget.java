// Stand-in for the offline map widget's MapWidget: a View drawing one map image and its layers' pins, dragged and pinch-zoomed, reporting touches on pins.
package com.ls.widgets.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapScrolledEvent;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.events.ObjectTouchEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.MapEventsListener;
import com.ls.widgets.map.interfaces.OnLocationChangedListener;
import com.ls.widgets.map.interfaces.OnMapScrollListener;
import com.ls.widgets.map.interfaces.OnMapTouchListener;
import com.ls.widgets.map.model.MapObject;

import java.io.File;
import java.util.ArrayList;

public class MapWidget extends View {
	private final OfflineMapConfig mConfig = new OfflineMapConfig();
	private final Bitmap mImage;
	// the zoom level at which the image is shown at its own size (each level doubles it)
	private final int mFullSizeZoom;
	private int mZoom;
	private final ArrayList<MapLayer> mLayers = new ArrayList<MapLayer>();
	private final ArrayList<MapEventsListener> mEventsListeners = new ArrayList<MapEventsListener>();
	private OnMapTouchListener mTouchListener;
	private OnMapScrollListener mScrollListener;
	private OnLocationChangedListener mLocationListener;
	private final ScaleGestureDetector mScaleDetector;
	private float mPinch = 1f;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging, mMultiTouch, mCenterPending;

	private class MapLayer implements Layer {
		final long id;
		final ArrayList<MapObject> objects = new ArrayList<MapObject>();

		MapLayer(long id) {
			this.id = id;
		}

		@Override
		public void addMapObject(MapObject mapObject) {
			objects.add(mapObject);
			invalidate();
		}
	}

	public MapWidget(Bundle savedState, Context context, File mapFile, int zoom) {
		super(context);
		mImage = mapFile == null ? null : BitmapFactory.decodeFile(mapFile.getPath());
		mZoom = zoom;
		mFullSizeZoom = mImage == null ? zoom
				: (int) Math.ceil(Math.log(Math.max(mImage.getWidth(), mImage.getHeight())) / Math.log(2));
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mPinch *= detector.getScaleFactor();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				zoomBy(mPinch > 1.25f ? 1 : mPinch < 0.8f ? -1 : 0);
				mPinch = 1f;
			}
		});
	}

	public OfflineMapConfig getConfig() {
		return mConfig;
	}

	public Layer createLayer(long id) {
		MapLayer layer = new MapLayer(id);
		mLayers.add(layer);
		return layer;
	}

	public Layer getLayerById(long id) {
		for (MapLayer layer : mLayers) {
			if (layer.id == id) {
				return layer;
			}
		}
		return null;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mTouchListener = listener;
	}

	public void addMapEventsListener(MapEventsListener listener) {
		mEventsListeners.add(listener);
	}

	public void setOnMapScrolledListener(OnMapScrollListener listener) {
		mScrollListener = listener;
	}

	public void setOnLocationChangedListener(OnLocationChangedListener listener) {
		// The listener is only stored: this stub reads no GPS and never calls it, while the widget
		// itself reports position changes to it.
		mLocationListener = listener;
	}

	// screen pixels per map image pixel
	public float getScale() {
		return (float) Math.pow(2, mZoom - mFullSizeZoom);
	}

	public void centerMap() {
		if (getWidth() == 0) {
			mCenterPending = true;
			return;
		}
		scrollTo((contentWidth() - getWidth()) / 2, (contentHeight() - getHeight()) / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mCenterPending) {
			mCenterPending = false;
			centerMap();
		}
	}

	private int contentWidth() {
		return mImage == null ? 0 : (int) (mImage.getWidth() * getScale());
	}

	private int contentHeight() {
		return mImage == null ? 0 : (int) (mImage.getHeight() * getScale());
	}

	private static int clamp(int value, int content, int view) {
		return Math.max(Math.min(0, content - view), Math.min(Math.max(0, content - view), value));
	}

	private void scrollMap(int dx, int dy) {
		int oldX = getScrollX(), oldY = getScrollY();
		scrollTo(clamp(oldX + dx, contentWidth(), getWidth()), clamp(oldY + dy, contentHeight(), getHeight()));
		if (mScrollListener != null && (oldX != getScrollX() || oldY != getScrollY())) {
			mScrollListener.onScrolledEvent(this, new MapScrolledEvent(oldX - getScrollX(), oldY - getScrollY()));
		}
	}

	private void zoomBy(int step) {
		int zoom = Math.max(mConfig.getMinZoomLevelLimit(), Math.min(mConfig.getMaxZoomLevelLimit(), mZoom + step));
		if (zoom == mZoom) {
			return;
		}
		for (MapEventsListener l : mEventsListeners) {
			if (step > 0) {
				l.onPreZoomIn();
			} else {
				l.onPreZoomOut();
			}
		}
		float factor = (float) Math.pow(2, zoom - mZoom);
		int cx = (int) ((getScrollX() + getWidth() / 2f) * factor), cy = (int) ((getScrollY() + getHeight() / 2f) * factor);
		mZoom = zoom;
		scrollTo(clamp(cx - getWidth() / 2, contentWidth(), getWidth()), clamp(cy - getHeight() / 2, contentHeight(), getHeight()));
		invalidate();
		for (MapEventsListener l : mEventsListeners) {
			if (step > 0) {
				l.onPostZoomIn();
			} else {
				l.onPostZoomOut();
			}
		}
	}

	// the object's place in map image pixels; a location is placed on the image as a whole-world lat/lon grid
	private Point mapPosition(MapObject o) {
		Location l = o.getLocation();
		if (l == null || mImage == null) {
			return l == null ? o.getPosition() : new Point(0, 0);
		}
		return new Point((int) ((l.getLongitude() + 180) / 360 * mImage.getWidth()),
				(int) ((90 - l.getLatitude()) / 180 * mImage.getHeight()));
	}

	// the object's drawable bounds in content pixels (screen pixels before scrolling)
	private Rect bounds(MapObject o) {
		float scale = getScale(), k = o.isScalable() ? scale : 1f;
		Point p = mapPosition(o);
		int left = (int) (p.x * scale - o.getPivot().x * k), top = (int) (p.y * scale - o.getPivot().y * k);
		return new Rect(left, top, left + (int) (o.getDrawable().getIntrinsicWidth() * k),
				top + (int) (o.getDrawable().getIntrinsicHeight() * k));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mImage != null) {
			canvas.save();
			canvas.scale(getScale(), getScale());
			canvas.drawBitmap(mImage, 0, 0, null);
			canvas.restore();
		}
		for (MapLayer layer : mLayers) {
			for (MapObject o : layer.objects) {
				o.getDrawable().setBounds(bounds(o));
				o.getDrawable().draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mConfig.isPinchZoomEnabled()) {
			mScaleDetector.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = mMultiTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mMultiTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMultiTouch) {
				break;
			}
			if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY)
					> ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragging = true;
			}
			if (mDragging) {
				scrollMap(Math.round(mLastX - event.getX()), Math.round(mLastY - event.getY()));
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging && !mMultiTouch) {
				touched((int) event.getX(), (int) event.getY());
			}
			break;
		}
		return true;
	}

	private void touched(int screenX, int screenY) {
		int x = screenX + getScrollX(), y = screenY + getScrollY();
		ArrayList<ObjectTouchEvent> hits = new ArrayList<ObjectTouchEvent>();
		for (int i = mLayers.size() - 1; i >= 0; i--) {
			MapLayer layer = mLayers.get(i);
			for (int j = layer.objects.size() - 1; j >= 0; j--) {
				MapObject o = layer.objects.get(j);
				if (o.isTouchable() && bounds(o).contains(x, y)) {
					hits.add(new ObjectTouchEvent(layer.id, o.getId()));
				}
			}
		}
		if (mTouchListener != null) {
			float scale = getScale();
			mTouchListener.onTouch(this, new MapTouchedEvent(hits, (int) (x / scale), (int) (y / scale), screenX, screenY));
		}
	}
}
