/*
 * Shows an offline map of one scenic area with a pin for each of its spots, and opens a spot's
 * detail screen when its name popup is tapped. onCreateEqually loads the SceneryDetail, builds the
 * MapWidget from a bitmap file on disk, turns each spot into a model built with its list index,
 * and adds one pin per model to the first layer. Pins get ids 0, 1, 2… in the same order as the
 * models, so a touched pin id is also that spot's index. Touching a pin stores that id and shows
 * the spot name above it, and the popup's click handler reads the id back. Zooming, scrolling or
 * touching bare map hides the popup.
 */
package com.melbevan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melbevan.app.GXApplication;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.CustomMediaPlayer;
import com.melbevan.component.TextPopup;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.MapObjectContainer;
import com.melbevan.model.MapObjectModel;
import com.melbevan.model.SceneryDetail;
import com.melbevan.model.ScenerySpot;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.config.GPSConfig;
import com.ls.widgets.map.config.MapGraphicsConfig;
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
import com.ls.widgets.map.utils.PivotFactory;

import java.io.File;
import java.util.ArrayList;

public class GXGuideMapActivity extends GXBaseActivity implements OnMapTouchListener, MapEventsListener {
    	
	private static final String TAG = "GXGuideMapActivity";
	/**
	 * Fixed view id for the MapWidget, which is built in code and added to the layout rather than
	 * inflated.
	 */
	private static final int MAP_ID = 2333;
    /**
     * Layer keys passed to createLayer; the pins go on LAYER1_ID.
     */
    private static final Integer LAYER1_ID =  0;
    private static final Integer LAYER2_ID =  1;
	/**
	 * Id for the next MapObject, starting at 0 and incremented after each pin is added, so ids
	 * follow the order in which initMapObjects adds pins.
	 */
	private int nextObjectId;
	/**
	 * Set in pixels from the pin drawable by the x/y pin overload; onTouch uses it to lift the
	 * popup above the pin.
	 */
	private int pinHeight; // 标注固定高度
    private MapObjectContainer model;
    private MapWidget map;
    private TextPopup mapObjectInfoPopup;// 点击景区弹出景点处
	private SceneryDetail mSceneryDetail;    
	private CustomMediaPlayer mMediaPlayer;
	/**标记点击的景点id**/
	private int mSelectedObjectId = -1;        

	@Override
	protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {
		super.onCreateEqually(savedInstanceState);
		// Runs first because the title and the map setup below both read mSceneryDetail.
		initData(savedInstanceState);
		
		invisbleRightTitle();
		// The content view must exist before initMap, which looks up R.id.rootLayout to insert the
		// map.
		setCustomContentView(R.layout.ui_guide_map);	
		if (mSceneryDetail != null) {
			setCustomTitle(mSceneryDetail.getName());
		} else {
			setCustomTitle("景区");
		}		
		model = new MapObjectContainer();
		// initMap creates both layers, so it has to come before initMapObjects, which fetches
		// LAYER1_ID.
		initMap(savedInstanceState);
		initModel();
        initMapObjects();
        initMapListeners();        
		map.centerMap();
		initMediaPlay();
	}

	@Override
	protected void onLeftTitleClick() {
		super.onLeftTitleClick();
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}
	
	@Override
	public void onDestroyEqually() throws BaseException {
		// The player is released before the base class teardown.
		mMediaPlayer.destroy();
		mMediaPlayer = null;
		super.onDestroyEqually();
	}

	@Override
	public void onSaveInstanceStateEqually(Bundle outState) throws BaseException {
		super.onSaveInstanceStateEqually(outState);
		// Saved under the same key that initData reads back when the activity is recreated.
		outState.putSerializable("SceneryObject", mSceneryDetail);
	}
	
	private void initData(Bundle savedInstanceState) {
		// On a fresh start the detail comes from the intent, and the cached copy stored under its
		// id replaces it when one exists. After recreation the copy in the bundle is used instead.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				mSceneryDetail = (SceneryDetail)getIntent().getSerializableExtra("SceneryObject");
			}
			SceneryDetail ts = (SceneryDetail) ResponseCache
					.getDataObject(GXGuideMapActivity.this, Constants.SHAREDPREFERENCES_CACHE,
							mSceneryDetail.getId(), null);
			if (ts != null) {
				mSceneryDetail = ts;
			}
		} else {					
			mSceneryDetail = (SceneryDetail)savedInstanceState.get("SceneryObject");			
		}
	}
	
	/**初始化播放多媒体**/
	private void initMediaPlay() {
		mMediaPlayer = new CustomMediaPlayer(GXGuideMapActivity.this, new SeekBar(GXGuideMapActivity.this), new Handler());
		mMediaPlayer.setDownloadHandler(new Handler());
	}
	
	/**获取离线地图bitmap文件**/
	private File getOutsideFile() {
		// The folder name is what Utils.splitURLLastString returns for the nav bitmap URL, with
		// ".zip" removed. For example, "park.zip" gives mapPath + "/park".
		String str = Utils.splitURLLastString(mSceneryDetail.getNav_bitmap()).replace(".zip", "");
		File myFile = new File(((GXApplication)getApplication()).getMapPath()+"/"+str);
		File[] files = myFile.listFiles();
		File mapFile = null;
		// 判断路径下的文件夹内是否只有一个bitmap文件
		if (files != null && files.length == 1) {
			LogTool.v("TEST", "File exist: " + files[0].exists());
			LogTool.v("TEST", "File exist: " + files[0].getName());
			mapFile = files[0];
		}
		
		if (mapFile != null) {
			LogTool.v("TEST","mapFile exist: " + mapFile.getPath());
		}		
        return mapFile;
	}
	
	/**初始化地图**/
	private void initMap(Bundle savedInstanceState) {
		map = new MapWidget(savedInstanceState, this, getOutsideFile(), 11);		
		map.setId(MAP_ID);
				
		OfflineMapConfig mapConfig = map.getConfig();
		if (mapConfig != null) {
			mapConfig.setZoomBtnsVisible(false);
			mapConfig.setPinchZoomEnabled(true);
			mapConfig.setFlingEnabled(true);
			mapConfig.setMapCenteringEnabled(false);
			// Zooming is held between levels 10 and 13.
			mapConfig.setMaxZoomLevelLimit(13);
			mapConfig.setMinZoomLevelLimit(10);
			
			GPSConfig gpsConfig = mapConfig.getGpsConfig();
			gpsConfig.setPassiveMode(false);
			gpsConfig.setGPSUpdateInterval(500, 5);
			
			MapGraphicsConfig graphicsConfig = mapConfig.getGraphicsConfig();
			graphicsConfig.setAccuracyAreaColor(0x550000FF);
			// The border colour is the same one that is set as the root layout background below.
			graphicsConfig.setAccuracyAreaBorderColor(Color.parseColor("#C6E471"));
		}

		RelativeLayout linearLayout = (RelativeLayout)this.findViewById(R.id.rootLayout);
		linearLayout.addView(map, 0);// 当前地图视图永远位于布局的底部
		linearLayout.setBackgroundColor(Color.parseColor("#C6E471"));

		// Both layers are created here, but initMapObjects puts pins only on LAYER1_ID.
		map.createLayer(LAYER1_ID);
		map.createLayer(LAYER2_ID);
	}
	
	/**初始化模型**/
	private void initModel() {
		// Spot i becomes a model built with i as its first argument plus its x, y and name. With
		// no detail the container stays empty and no pins are drawn.
		if (mSceneryDetail != null) {
			ArrayList<ScenerySpot> spots = mSceneryDetail.getScenicspots();
			int size = spots.size();
			for (int i=0; i<size; i++) {
				ScenerySpot spot = spots.get(i);
				MapObjectModel objectModel = new MapObjectModel(i, spot.getX(), spot.getY(), spot.getName());
				model.addObject(objectModel);
			}
		}
	}
		
	/**初始化标记点**/
	private void initMapObjects() {
		mapObjectInfoPopup = new TextPopup(this, (RelativeLayout)findViewById(R.id.rootLayout));
		mapObjectInfoPopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mapObjectInfoPopup != null) {
					mapObjectInfoPopup.hide();
				}
                // mSelectedObjectId is the id of the last touched pin, and it indexes the spot
                // list directly. When it is -1 or beyond the list, nothing opens.
                ArrayList<ScenerySpot> spots = mSceneryDetail.getScenicspots();
                if (spots.size() > mSelectedObjectId && mSelectedObjectId != -1) {
                	ScenerySpot scenerySpot = spots.get(mSelectedObjectId);
                    Intent intent = new Intent(GXGuideMapActivity.this, GXSceneryDetailActivity.class);                 
                    // The spot is cached under its own id before the detail screen starts, and
                    // both the scenic area and the spot travel as extras.
                    ResponseCache.saveData(GXGuideMapActivity.this, Constants.SHAREDPREFERENCES_CACHE, scenerySpot.getId(), scenerySpot);
                    intent.putExtra("SceneryObject", mSceneryDetail);
                    intent.putExtra("ScenerySpotObject", scenerySpot);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_activity_out, R.anim.anim_activity_in);
                }
			}
		});
		
		// Models are added in container order, so the pin ids taken from nextObjectId line up with
		// the model indexes.
		Layer layer1 = map.getLayerById(LAYER1_ID);
		for (int i = 0; i < model.size(); i++) {
			addNotScalableMapObject(model.getObject(i), layer1);
		}
	}
		
	/**初始化地图事件监听**/
	private void initMapListeners() {
		map.setOnMapTouchListener(this);
		map.addMapEventsListener(this);
		map.setOnMapScrolledListener(new OnMapScrollListener() {
			@Override
			public void onScrolledEvent(MapWidget v, MapScrolledEvent scrollEvent) {
				handleOnMapScroll(v, scrollEvent);
			}});
		map.setOnLocationChangedListener(new OnLocationChangedListener() {
			@Override
			public void onLocationChanged(MapWidget v, Location location) {
			}});
		
	}
	
	/**添加标记点**/
	private void addNotScalableMapObject(int x, int y, Layer layer) {

		Drawable pin1Drawable = getResources().getDrawable(R.drawable.bt_daoyoutu_location);
		// The same drawable is loaded for each pin, so pinHeight ends up with the same value every
		// time.
		pinHeight = pin1Drawable.getIntrinsicHeight();
		MapObject mapObject = new MapObject(Integer.valueOf(nextObjectId), pin1Drawable, new Point(x, y), PivotFactory.createPivotPoint(pin1Drawable, PivotFactory.PivotPosition.PIVOT_CENTER), true, false);

		layer.addMapObject(mapObject);
		// Incremented only after the pin is added, which keeps the ids consecutive.
		nextObjectId++;
	}

	/**添加标记点**/
	private void addNotScalableMapObject(MapObjectModel objectModel, Layer layer) {
		// A model with a Location is placed by its coordinates; otherwise its map x/y is used.
		if (objectModel.getLocation() != null) {
			addNotScalableMapObject(objectModel.getLocation(), layer);
		} else {
			addNotScalableMapObject(objectModel.getX(), objectModel.getY(), layer);
		}		
	}
	
	/**添加标记点**/
	private void addNotScalableMapObject(Location location, Layer layer) {
		// A null location adds no pin and uses up no id. Unlike the x/y overload, this one does
		// not set pinHeight.
		if (location != null) {
			Drawable pin1Drawable = getResources().getDrawable(R.drawable.bt_daoyoutu_location);			
			MapObject mapObject = new MapObject(Integer.valueOf(nextObjectId), pin1Drawable, new Point(0, 0), PivotFactory.createPivotPoint(pin1Drawable, PivotFactory.PivotPosition.PIVOT_CENTER), true, true);
			layer.addMapObject(mapObject);
			// The pin starts at (0,0) and is moved to the location only after it is added to the
			// layer.
			mapObject.moveTo(location);
			nextObjectId++;
		}
	}

	/**地图点击弹出景点名称**/
	private void showLocationsPopup(int screenX, int screenY, String message) {
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
		// A single TextPopup is reused: the one already shown is hidden, then it gets new text and
		// is shown at the given screen point.
		if (mapObjectInfoPopup != null) {
			mapObjectInfoPopup.hide();
		}
		mapObjectInfoPopup.setText(message);
		mapObjectInfoPopup.show(rootLayout, screenX, screenY);
	}

	/**
	 * Converts X coordinate on the map to X in terms of screen.
	 */
	private int xToScreenCoords(int mapX) {
		LogTool.v("TEST", "ScrollX: " + map.getScrollX());
		// The map coordinate is multiplied by the current zoom scale and the scroll offset is
		// subtracted. For example, mapX 400 at scale 1.5 with scrollX 200 gives 400*1.5-200 = 400.
		return (int)(mapX * map.getScale() - map.getScrollX());
	}

	/**
	 * Converts Y coordinate on the map to Y in terms of screen.
	 */
	private int yToScreenCoords(int mapY) {
		LogTool.v("TEST", "ScrollY: " + map.getScrollY());
		return (int)(mapY * map.getScale() - map.getScrollY());
	}

	@Override
	public void onTouch(MapWidget v, MapTouchedEvent event) {
		// When several objects are hit, only the first entry in the list is used.
		ArrayList<ObjectTouchEvent> list = event.getTouchedObjectIds();
		if (list.size() > 0) {
			int mapX = event.getMapX();
			int mapY = event.getMapY();
			int screenX = event.getScreenX();
			int screenY = event.getScreenY();
			
			
			ObjectTouchEvent touchInfo = event.getTouchedObjectIds().get(0);
			long layerId = touchInfo.getLayerId();
			Integer objectId = (Integer)touchInfo.getObjectId();
			String toastMessage = "You touched the object with id: " 
					+ objectId 
					+ " on layer: " + layerId
					+ " mapX: " + mapX
					+ " mapY: " + mapY
					+ " screenX: " + screenX
					+ " screenY: " + screenY;
			LogTool.d(TAG, toastMessage);
			// Stored so the popup's click handler can open this spot later.
			mSelectedObjectId = objectId;
			MapObjectModel objectModel = model.getObjectById(objectId);
			if (objectModel != null) {
				// 计算标注图片一半高度, 使弹出框位于标注上方
				float density = getResources().getDisplayMetrics().density;
				// Pin height divided by screen density, then halved. For example, a 60 px pin at
				// density 2.0 gives 60/2/2 = 15, so the popup's y is 15 above the pin's screen y.
				int imgHeight = (int)(pinHeight /density/2f);
				int x = xToScreenCoords(objectModel.getX());
				int y = yToScreenCoords(objectModel.getY()) - imgHeight;
				showLocationsPopup(x, y, objectModel.getCaption());
			} else {				
				// When no model has the touched id, the popup appears at the raw touch point
				// instead.
				showLocationsPopup(screenX, screenY, "Shows where user touched");	
			}
		} else {
			if (mapObjectInfoPopup != null) {
				mapObjectInfoPopup.hide();
			}
		}
	}

	@Override
	public void onPostZoomIn() {
	}

	@Override
	public void onPostZoomOut() {
	}

	@Override
	public void onPreZoomIn() {
		// The popup was placed using the old scale, so it is hidden before the zoom changes.
		LogTool.i(TAG, "onPreZoomIn()");
		if (mapObjectInfoPopup != null) {
			mapObjectInfoPopup.hide();
		}
	}

	@Override
	public void onPreZoomOut() {
		LogTool.i(TAG, "onPreZoomOut()");
		if (mapObjectInfoPopup != null) {
			mapObjectInfoPopup.hide();
		}
	}

	private void handleOnMapScroll(MapWidget v, MapScrolledEvent scrollEvent) {
		int dx = scrollEvent.getDX();
		int dy = scrollEvent.getDY();
		// The popup is shifted by the scroll delta and then hidden right away, so any scroll
		// leaves it hidden.
		if (mapObjectInfoPopup.isVisible()) {
			mapObjectInfoPopup.moveBy(dx, dy);
			mapObjectInfoPopup.hide();
		}
	}
}
