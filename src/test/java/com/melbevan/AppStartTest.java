/*
 * Robolectric tests of app launch: the application's onCreate, the splash screen found through the
 * launcher intent, and what tapping that splash does with the server config. The test server is
 * started once for the class. The splash tap drives the config request, and the request's result
 * is checked through the "LoadConfig" entry in the shared preferences cache. launchSplash resolves
 * and starts the launcher activity. tapSplash clicks its image, waits for the next screen and
 * requires the splash to be finishing. cached reads the stored config back.
 */
package com.melbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.melbevan.app.GXApplication;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.LoadConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void server() {
		// TestEnv.startServer returns the server's base URL, so it can be called again later to
		// build expected URLs.
		TestEnv.startServer();
	}

	@Test
	public void appStartsWithLoaderAndMapManagerAtSplash() throws Exception {
		GXApplication app = (GXApplication) RuntimeEnvironment.getApplication();
		// Destroying the loader and clearing mBMapManager first means the assertions below prove
		// that onCreate itself set them up.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		app.mBMapManager = null;
		app.onCreate();
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(app.mBMapManager);
		assertSame(app, GXApplication.getInstance());
		assertFalse(app.m_bKeyRight);
		assertTrue(launchSplash() instanceof GXSplashActivity);
	}

	@Test
	public void splashMergesServerConfigAndOpensMap() throws Exception {
		Intent next = tapSplash();
		assertEquals(GXHomeMapActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		LoadConfig c = cached();
		assertEquals("2", c.getVersion());
		assertEquals(5, c.getData().getCategory().size());
		assertTrue(c.isNewAppVersionFlag());
		// The apk link must point at the test server, so the expected value is built from the
		// server's own base URL.
		assertEquals(TestEnv.startServer() + "/files/gx_2.0.apk", c.getApkUrl());
		assertEquals(2, c.getAds().size());
		assertEquals(12, c.getScenics().size());
		assertEquals("city_nn", c.getProvinces().get(0).getCitys().get(0).getId());
		assertEquals(12, ((LoadConfig) next.getSerializableExtra("Config")).getScenics().size());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Raising the installed versionName to "2.0" means the second tap must leave
		// isNewAppVersionFlag false in the newly cached config.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "2.0";
		tapSplash();
		assertFalse(cached().isNewAppVersionFlag());
	}

	@Test
	public void splashOpensHomeWhenServerUnreachable() throws Exception {
		// Binding port 0 and closing the socket frees an unused port. Routing every HTTP request
		// through a proxy there makes each connection fail, which stands in for an unreachable
		// server.
		ServerSocket socket = new ServerSocket(0);
		final int port = socket.getLocalPort();
		socket.close();
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		Intent next;
		try {
			next = tapSplash();
		} finally {
			// The default selector is restored in finally so that later tests get normal
			// networking even if tapSplash throws.
			ProxySelector.setDefault(old);
		}
		// Without the server, the splash opens the list home screen and caches the built-in
		// config: version "1", three cities in the first province and no ads.
		assertEquals(GXHomeActivity.class.getName(), next.getComponent().getClassName());
		LoadConfig c = cached();
		assertEquals("1", c.getVersion());
		assertEquals(3, c.getProvinces().get(0).getCitys().size());
		assertEquals(0, c.getAds().size());
	}

	@Test
	public void screensOpenWithoutCachedConfig() {
		// With the cached config deleted, every screen must still open, and both city lists must
		// come up empty.
		ResponseCache.delData(RuntimeEnvironment.getApplication(), Constants.SHAREDPREFERENCES_CACHE, "LoadConfig");
		Robolectric.buildActivity(GXHomeActivity.class).setup();
		Robolectric.buildActivity(GXSearchActivity.class).setup();
		Activity city = Robolectric.buildActivity(GXCityActivity.class).setup().get();
		assertEquals(0, ((ListView) city.findViewById(R.id.city_listview)).getCount());
		Activity map = Robolectric.buildActivity(GXHomeMapActivity.class).setup().get();
		// The map does its delayed work after 200 ms of main-looper time, so the looper is
		// advanced before the title icon is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		map.findViewById(R.id.title_left_icon).performClick();
		assertEquals(0, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview)).getCount());
	}

	private static Activity launchSplash() throws Exception {
		// The activity is resolved from the MAIN/LAUNCHER intent of this package, so the test
		// follows whatever the manifest marks as the launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
	}

	/**
	 * The next screen starts only after the config request finishes off the main thread, so its
	 * start is polled for. getNextStartedActivity removes the intent it returns, so the condition
	 * keeps it in a one-slot array.
	 */
	private static Intent tapSplash() throws Exception {
		final Activity splash = launchSplash();
		splash.findViewById(R.id.splash_img).performClick();
		final Intent[] next = new Intent[1];
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertTrue(splash.isFinishing());
		return next[0];
	}

	private static LoadConfig cached() {
		// The default null is returned when no config has been cached.
		return (LoadConfig) ResponseCache.getDataObject(RuntimeEnvironment.getApplication(),
				Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
	}
}
