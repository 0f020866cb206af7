/*
 * Sets up process-wide services when the app starts: it configures the shared image loader,
 * publishes this instance through a static accessor, and starts the map engine, whose key check
 * result lands in m_bKeyRight. It also builds per-app storage paths and holds one shared title
 * background drawable.
 */
package com.melbevan.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class GXApplication extends Application {

	// 地图SDK用
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	private static GXApplication mInstance = null;

	private BitmapDrawable commonTitleBg;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
		// This must be set before initEngineManager, because both the init-failure toast and the
		// listener reach the app through getInstance().
		mInstance = this;
		// 用于地图SDK
		initEngineManager(this);

	}

	public static GXApplication getInstance() {
		return mInstance;
	}

	// 地图SDK用
	private void initEngineManager(Context context) {

		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// A false return only shows a toast; start() still runs afterwards.
		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(
					GXApplication.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();

		}
		mBMapManager.start();

	}

	// 地图SDK用
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any nonzero code marks the key as rejected and zero marks it accepted, so the flag
			// follows the latest check.
			if (iError != 0) {
				// 授权Key错误：
				GXApplication.getInstance().m_bKeyRight = false;
			} else {
				GXApplication.getInstance().m_bKeyRight = true;
			}
		}
	}

	/**
	 * 初始化ImageLoader
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Keeps one size per image in a weak-reference memory cache, stores disc copies of at most
		// 480x800 as JPEG quality 75 under MD5 file names in up to 50*1024*1024 = 52,428,800
		// bytes, runs loads at priority 5-3 = 2, and serves the newest request first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCache(new WeakMemoryCache()).denyCacheImageMultipleSizesInMemory()
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.threadPriority(Thread.NORM_PRIORITY - 3)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.writeDebugLogs()
				.discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	public String getVoicePath() {
		// For package name p this gives /data/data/p/voice; getMapPath follows the same pattern
		// with /map.
		return "/data/data/" + getPackageName() + "/voice";
	}

	public String getMapPath() {
		return "/data/data/" + getPackageName() + "/map";
	}

	public BitmapDrawable getCommonTitleBg() {
		return commonTitleBg;
	}

	public void setCommonTitleBg(BitmapDrawable commonTitleBg) {
		this.commonTitleBg = commonTitleBg;
	}

}
