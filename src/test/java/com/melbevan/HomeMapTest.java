/*
 * Robolectric tests of the Baidu map screens: home markers, the city popup, zoom, moving between
 * home list and map, and the scenery location and route screens. homeMap starts the test server,
 * taps through the splash so the server config is cached, and then opens the home map. Markers
 * appear only after 200 ms of main-looper time, which idle200 supplies. The helpers read markers
 * from every ItemizedOverlay, convert their points to pixels with toPixels, and tap by dispatching
 * MotionEvents. They find the popup among the MapView's children.
 */
package com.melbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.LoadConfig;
import com.melbevan.model.SceneryDetail;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

	/**
	 * Marker titles in the order the home map must list them for its first city.
	 */
	static final List<String> NANNING = Arrays.asList("青秀山风景区", "南宁动物园", "广西药用植物园", "南湖公园", "人民公园",
			"大明山风景区", "扬美古镇");

	@Test
	public void homeMapShowsNanningAfter200msAndPopupOpensDetail() {
		GXHomeMapActivity home = homeMap(false);
		MapView m = map(home);
		// No markers exist before the 200 ms delay has run.
		assertTrue(titles(m).isEmpty());
		idle200();
		assertEquals(NANNING, titles(m));
		for (OverlayItem i : items(m)) {
			onScreen(m, i);
		}
		// Pixel y grows downward, so 青秀山 must lie more than half the map height below 大明山.
		// Together with the loop above, this means the map is fitted to the whole spread of
		// markers.
		assertTrue(m.toPixels(item(m, "青秀山风景区").getPoint()).y - m.toPixels(item(m, "大明山风景区").getPoint()).y > m.getHeight() / 2);
		tap(m, "青秀山风景区");
		// The popup shows the name and then an empty second line.
		assertEquals("青秀山风景区\n", text(popup(m)));
		assertEquals("scenic_1", detailOf(to(GXTourDetailActivity.class, clickPopup(home, m)), "SceneryDetail").getId());
		assertTrue(home.isFinishing());
	}

	@Test
	public void cityPopupReplacesMarkersAndZeroCoordinatesAreSkipped() {
		// extra puts a zero-latitude scenery first and a zero-longitude one last. The markers
		// still equal NANNING, so both are skipped.
		GXHomeMapActivity home = homeMap(true);
		MapView m = map(home);
		idle200();
		assertEquals(NANNING, titles(m));
		home.findViewById(R.id.title_left_icon).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		ListView list = (ListView) window.getContentView().findViewById(R.id.listview);
		assertEquals(3, list.getCount());
		assertEquals("桂林市", list.getItemAtPosition(1));
		// A marker popup is opened first so the test can check that choosing a city closes it
		// along with the list window.
		tap(m, "青秀山风景区");
		list.performItemClick(null, 1, 1);
		assertFalse(window.isShowing());
		assertNull(popup(m));
		// 零经度 also belongs to 桂林市, but its zero longitude keeps it off the map.
		assertEquals(Arrays.asList("象鼻山景区", "七星景区", "芦笛岩"), titles(m));
	}

	@Test
	public void zoomLeavingOneSceneryOnScreenShowsItsPopup() {
		GXHomeMapActivity home = homeMap(false);
		MapView m = map(home);
		SceneryDetail far = ((LoadConfig) ResponseCache.getDataObject(home, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig",
				null)).getScenics().get(5);
		// GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6.
		m.getController().setCenter(new GeoPoint((int) (far.getLatitude() * 1E6), (int) (far.getLongitude() * 1E6)));
		m.getController().setZoom(13);
		shadowOf(Looper.getMainLooper()).idle();
		idle200();
		// Centring on the sixth scenery at zoom 13 must not open a popup by itself, and neither
		// must the drag below.
		assertNull(popup(m));
		Point p = m.toPixels(item(m, "大明山风景区").getPoint());
		touch(m, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(m, MotionEvent.ACTION_MOVE, m.getWidth() / 2, m.getHeight() / 2);
		touch(m, MotionEvent.ACTION_UP, m.getWidth() / 2, m.getHeight() / 2);
		idle200();
		assertNull(popup(m));
		// The zoom-in control is found by its "+" text. After zooming, only one scenery remains on
		// screen, and its popup must appear.
		find(m, "+").performClick();
		idle200();
		assertEquals("大明山风景区\n", text(popup(m)));
		assertEquals("scenic_6", detailOf(to(GXTourDetailActivity.class, clickPopup(home, m)), "SceneryDetail").getId());
	}

	@Test
	public void rightTitleOpensHomeWhoseMenuOpensMapThatLeftTitleCloses() {
		GXHomeMapActivity home = homeMap(false);
		home.findViewById(R.id.title_right_layout).performClick();
		Activity list = open(GXHomeActivity.class, next(home));
		assertTrue(home.isFinishing());
		((ListView) list.findViewById(R.id.menu_listview)).performItemClick(null, 1, 1);
		GXHomeMapActivity fromHome = open(GXHomeMapActivity.class, next(list));
		fromHome.findViewById(R.id.title_left_icon).performClick();
		assertTrue(fromHome.isFinishing());
	}

	@Test
	public void locationMapAndRoutePlanFromDetail() {
		Activity detail = open(GXTourDetailActivity.class, detailIntent());
		detail.findViewById(R.id.tour_detail_daohang).performClick();
		GXSceneryLocationMapActivity loc = open(GXSceneryLocationMapActivity.class, next(detail));
		MapView m = map(loc);
		assertEquals(Arrays.asList("青秀山风景区"), titles(m));
		assertEquals(new Point(m.getWidth() / 2, m.getHeight() / 2), m.toPixels(item(m, "青秀山风景区").getPoint()));
		// 256 << 14 is 4194304 pixels for 360E6 microdegrees, about 85.83 microdegrees per pixel,
		// so a map 800 pixels high spans about 68665.
		assertEquals(Math.round(m.getHeight() * 360E6 / (256 << 14)), m.getLatitudeSpan());
		tap(m, "青秀山风景区");
		// On this screen the popup adds the address line.
		assertEquals("青秀山风景区\n南宁市青秀区凤岭南路6-6号", text(popup(m)));

		// A GPS fix is simulated before the route is requested, so that the route screen has a
		// "我的位置" marker.
		fix(loc);
		loc.findViewById(R.id.title_right_layout).performClick();
		Intent i = next(loc);
		assertEquals("scenic_1", detailOf(i, "SceneryObject").getId());
		GXRoutePlanActivity route = open(GXRoutePlanActivity.class, i);
		idle200();
		assertEquals("青秀山风景区", text(route.findViewById(R.id.title_title)));
		m = map(route);
		assertEquals(Arrays.asList("青秀山风景区", "我的位置"), titles(m));
		Point a = onScreen(m, item(m, "青秀山风景区")), b = onScreen(m, item(m, "我的位置"));
		// The fix lies far enough east or west of 青秀山 that the two markers are more than a quarter
		// of the width apart.
		assertTrue(Math.abs(a.x - b.x) > m.getWidth() / 4);
		route.findViewById(R.id.title_left_icon).performClick();
		assertTrue(route.isFinishing());
		// The location screen is also built and destroyed with no intent extras.
		Robolectric.buildActivity(GXSceneryLocationMapActivity.class).setup().destroy();
	}

	static void fix(Activity a) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(22.817);
		l.setLongitude(108.366);
		l.setTime(System.currentTimeMillis());
		// Both the time and the elapsed realtime are set because Android counts a Location without
		// them as incomplete.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	static void idle200() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	static Intent next(final Activity a) {
		final Intent[] n = new Intent[1];
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return (n[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return n[0];
	}

	static Intent to(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// A null intent lets Robolectric build its default intent. Otherwise to first checks that
		// the intent names this class.
		return Robolectric.buildActivity(c, i == null ? null : to(c, i)).setup().get();
	}

	static SceneryDetail detailOf(Intent i, String key) {
		return (SceneryDetail) i.getSerializableExtra(key);
	}

	// runs the splash, which caches the server's config; extra adds unlocated sceneries to that cache
	static GXHomeMapActivity homeMap(boolean extra) {
		// The intent to the map is taken before the cache is edited. The edited config is written
		// back under the same key, for the map to read from the cache.
		TestEnv.startServer();
		Activity splash = open(GXSplashActivity.class, null);
		splash.findViewById(R.id.splash_img).performClick();
		Intent i = next(splash);
		if (extra) {
			Context c = RuntimeEnvironment.getApplication();
			LoadConfig config = (LoadConfig) ResponseCache.getDataObject(c, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
			config.getScenics().add(0, scenery("零纬度", "南宁市", 0, 108.3));
			config.getScenics().add(scenery("零经度", "桂林市", 25.3, 0));
			ResponseCache.saveData(c, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", config);
		}
		return open(GXHomeMapActivity.class, i);
	}

	static SceneryDetail scenery(String name, String city, double lat, double lon) {
		SceneryDetail s = new SceneryDetail();
		// Ids are made from the name with an "x_" prefix, so they stay distinct from server ids
		// such as "scenic_1".
		s.setId("x_" + name);
		s.setName(name);
		s.setCityName(city);
		s.setLatitude(lat);
		s.setLongitude(lon);
		return s;
	}

	// the detail screen of 青秀山 as the home map opens it
	static Intent detailIntent() {
		// The detail is reached the way a user reaches it: wait for markers, tap 青秀山 and click its
		// popup.
		GXHomeMapActivity home = homeMap(false);
		idle200();
		tap(map(home), "青秀山风景区");
		return clickPopup(home, map(home));
	}

	static Intent clickPopup(Activity a, MapView m) {
		((View) popup(m).getParent()).performClick();
		return next(a);
	}

	static MapView map(Activity a) {
		return (MapView) a.findViewById(R.id.bmapView);
	}

	static List<OverlayItem> items(MapView m) {
		List<OverlayItem> l = new ArrayList<OverlayItem>();
		// Items are gathered from every itemized overlay in overlay order, so titles and items
		// share indexes.
		for (Overlay o : m.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				l.addAll(((ItemizedOverlay<?>) o).getAllItem());
			}
		}
		return l;
	}

	static List<String> titles(MapView m) {
		List<String> t = new ArrayList<String>();
		for (OverlayItem i : items(m)) {
			t.add(i.getTitle());
		}
		return t;
	}

	static OverlayItem item(MapView m, String title) {
		// A title that is not present gives index -1, which makes get throw.
		return items(m).get(titles(m).indexOf(title));
	}

	static Point onScreen(MapView m, OverlayItem i) {
		Point p = m.toPixels(i.getPoint());
		// The point must fall strictly inside the map's bounds.
		assertTrue(p.x > 0 && p.x < m.getWidth() && p.y > 0 && p.y < m.getHeight());
		return p;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	// a tap on the middle of the marker (drawn 32 px high above its point)
	static void tap(MapView m, String title) {
		Point p = m.toPixels(item(m, title).getPoint());
		// Down and up are sent at the same point, so the map sees a tap and not a drag.
		touch(m, MotionEvent.ACTION_DOWN, p.x, p.y - 16);
		touch(m, MotionEvent.ACTION_UP, p.x, p.y - 16);
	}

	// the popup text the map shows, null when none
	static TextView popup(MapView m) {
		for (int i = 0; i < m.getChildCount(); i++) {
			View c = m.getChildAt(i);
			// A child counts as the popup if it is a TextView itself or contains poi_pop_txt. The
			// first such child is returned.
			View t = c instanceof TextView ? c : c.findViewById(R.id.poi_pop_txt);
			if (t != null) {
				return (TextView) t;
			}
		}
		return null;
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The search is depth-first and returns the first match in pre-order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
