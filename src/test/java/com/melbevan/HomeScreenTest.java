/*
 * Tests the home screen and the screens it leads to by driving activities under Robolectric
 * against the server that TestEnv.startServer runs. Each test reaches GXHomeActivity through
 * startHome. Loads finish asynchronously, so next, waitToast and waitRows poll with
 * TestEnv.waitFor instead of asserting at once. The cache helper reads what the app stored through
 * ResponseCache, which shows what later starts will see. Some tests swap the JVM-wide default
 * ProxySelector for DEAD to make requests fail, and they always put the saved selector back in a
 * finally block, because other test classes share it.
 */
package com.melbevan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.model.HistorySceneryPayload;
import com.melbevan.model.SceneConfig;
import com.melbevan.model.SceneryDetail;
import com.melbevan.services.LocationCalculateService;
import com.melbevan.slidingmenu.SlidingMenu;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	static final ProxySelector DEAD = new ProxySelector() {
		public List<Proxy> select(URI uri) {
			return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
		}

		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
		}
	};

	/**
	 * The home list treats positions 0 and 1 as non-row positions: in a five-row list, item(list,
	 * 2) is the first row and item(list, 6) is the fifth. A footer click adds a second page (5 to
	 * 7 rows, with scenic_6 at position 7). A 400-pixel pull-down then reloads page one, which
	 * brings the list back to 5 rows.
	 */
	@Test
	public void homeListLoadsPagesRefreshesAndRefreshesSceneConfig() {
		GXHomeActivity home = startHome();
		ListView list = list(home);
		waitRows(list, 5);
		assertEquals("景区(南宁)", text(home, R.id.title_title));
		// getNextStartedService consumes the recorded intent, so the first service the start
		// launched must be the location service.
		assertEquals(LocationCalculateService.class.getName(),
				shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
		SceneConfig config = (SceneConfig) cache(home, "SceneConfig");
		assertNotNull(config.getPayload().get(0).getScenics().get(0).getIntroduce());
		footer(list).performClick();
		waitRows(list, 7);
		assertEquals("scenic_6", item(list, 7).getId());
		drag(list, 50, 100, 50, 500);
		waitRows(list, 5);
		assertEquals("scenic_5", item(list, 6).getId());
	}

	/**
	 * The first start fails and shows an empty list. The cached SceneConfig is present but lacks
	 * its introduce text. A second start over the real network caches page one, so the third
	 * start, failing again, still shows 5 rows from the cache.
	 */
	@Test
	public void failedRequestToastsAndNextStartShowsCachedFirstPage() {
		ProxySelector direct = ProxySelector.getDefault();
		try {
			ProxySelector.setDefault(DEAD);
			GXHomeActivity home = startHome();
			waitToast("网络异常!");
			assertEquals(0, rows(list(home)));
			assertNull(((SceneConfig) cache(home, "SceneConfig")).getPayload().get(0).getScenics().get(0).getIntroduce());
			ProxySelector.setDefault(direct);
			waitRows(list(startHome()), 5);
			ProxySelector.setDefault(DEAD);
			// Clears the recorded toasts so that waitToast waits for a new failure toast instead
			// of matching the one from the first start.
			ShadowToast.reset();
			ListView list = list(startHome());
			waitToast("网络异常!");
			assertEquals(5, rows(list));
			assertEquals("scenic_1", item(list, 2).getId());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/**
	 * dots records the indicator's circles, so "o." means the first of the two pages is marked and
	 * ".o" the second.
	 */
	@Test
	public void adsPagerShowsAdsAndOpensTheirScenery() {
		GXHomeActivity home = startHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_imagepager);
		View indicator = home.findViewById(R.id.home_indicator);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("o.", dots(indicator));
		pager.setCurrentItem(1, false);
		assertEquals(".o", dots(indicator));
		// ViewPager child order need not match page order, so the page on screen is found as the
		// child whose left edge equals the current scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent ad = next(home);
		assertEquals(GXTourDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("scenic_8", detail(ad).getId());
	}

	/**
	 * Taps positions 0, 1, 2, 3 and then 2 again. Only three of these start an activity (scenic_1,
	 * scenic_2, then scenic_1 again), as the null check after the third intent shows. History
	 * holds two entries, because tapping scenic_1 a second time does not add another.
	 */
	@Test
	public void rowTapRecordsHistoryOncePerSceneryAndOpensDetail() {
		GXHomeActivity home = startHome();
		ListView list = list(home);
		waitRows(list, 5);
		int[] taps = { 0, 1, 2, 3, 2 };
		for (int p : taps) {
			list.performItemClick(list.getChildAt(p), p, p);
		}
		assertEquals("scenic_1", detail(next(home)).getId());
		assertEquals("scenic_2", detail(next(home)).getId());
		assertEquals(GXTourDetailActivity.class.getName(), next(home).getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
		HistorySceneryPayload history = (HistorySceneryPayload) cache(home, "HistorySceneryPayload");
		assertEquals(2, history.getSceneryDetail().size());
		assertEquals("青秀山风景区", history.getSceneryDetail().get("scenic_1").getName());
	}

	/**
	 * Opening the menu shifts the content view by the menu width minus slidingmenu_offset. Back
	 * closes the menu without the exit toast. A swipe that starts at x=150 leaves the menu closed,
	 * while one that starts at x=10 opens it.
	 */
	@Test
	public void sideMenuOpensClosesWithBackAndRowsOpenScreens() {
		GXHomeActivity home = startHome();
		SlidingMenu menu = home.getSlidingMenu();
		View content = (View) home.findViewById(R.id.home_frame).getParent();
		home.findViewById(R.id.title_left_icon).performClick();
		// Runs pending main-looper work, such as the open animation, before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isMenuShowing() && home.findViewById(R.id.menu_listview).isShown());
		assertEquals(menu.getWidth() - home.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset),
				(int) content.getTranslationX());
		back(home);
		assertFalse(menu.isMenuShowing());
		assertEquals(0, (int) content.getTranslationX());
		assertNull(ShadowToast.getTextOfLatestToast());
		drag(menu, 150, 200, 400, 200);
		assertFalse(menu.isMenuShowing());
		drag(menu, 10, 200, 300, 200);
		assertTrue(menu.isMenuShowing());
		ListView rows = (ListView) home.findViewById(R.id.menu_listview);
		assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.menu_layout).getVisibility());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertFalse(menu.isMenuShowing());
		// Maps menu row i to screens[i - 1]. Row 3 hides its menu_layout and is skipped, so its
		// slot holds null. Only row 1, the map, gets isFromHome set to true.
		Class<?>[] screens = { GXHomeMapActivity.class, GXRouteActivity.class, null, GXCaptureActivity.class,
				GXWatchlistActivity.class, GXHistoryActivity.class, GXSettingsActivity.class };
		for (int i = 1; i < 8; i++) {
			if (i != 3) {
				rows.performItemClick(rows.getChildAt(i), i, i);
				Intent intent = next(home);
				assertEquals(screens[i - 1].getName(), intent.getComponent().getClassName());
				assertEquals(i == 1, intent.getBooleanExtra("isFromHome", false));
			}
		}
	}

	/**
	 * The first back press only shows a toast. After more than 2100 ms of real time the next press
	 * counts as a new first press, which gives a second toast and no finish. A third press,
	 * straight after, finishes the activity.
	 */
	@Test
	public void backTwiceWithinTwoSecondsFinishes() {
		GXHomeActivity home = startHome();
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		final long pressed = System.currentTimeMillis();
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return System.currentTimeMillis() - pressed > 2100;
			}
		});
		back(home);
		assertFalse(home.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		back(home);
		assertTrue(home.isFinishing());
	}

	/**
	 * Feeds GPS fixes into the location service. A fix far away gives no notice, and a fix near
	 * the first scenery gives one notification. A second nearby fix leaves that same Notification
	 * object in place. After the settings switch is toggled and the service is started again with
	 * startId 2, a nearby fix posts nothing.
	 */
	@Test
	public void arrivalNoticeOncePerSceneryAndNoneWhenSwitchedOff() {
		GXHomeActivity home = startHome();
		waitRows(list(home), 5);
		Intent service = shadowOf(home.getApplication()).getNextStartedService();
		// Builds the service from the intent the home screen started, so it gets the same extras
		// the app passed.
		Robolectric.buildService(LocationCalculateService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		locate(lm, 40.0, 116.0);
		locate(lm, 22.7930, 108.3935);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您已进入青秀山风景区", shadowOf(n).getContentText().toString());
		locate(lm, 22.7880, 108.3930);
		assertSame(n, shadowOf(nm).getAllNotifications().get(0));
		nm.cancelAll();
		Robolectric.buildActivity(GXSettingsActivity.class).setup().get().findViewById(R.id.settings_switch).performClick();
		Robolectric.buildService(LocationCalculateService.class, service).create().startCommand(0, 2);
		locate(lm, 22.7876, 108.3935);
		assertEquals(0, shadowOf(nm).size());
	}

	/**
	 * The list wraps the adapter with one header and one footer. That makes "a" position 1 and
	 * leaves positions 0 and 3 disabled. Load-more: the first footer click counts, the second is
	 * ignored while loading, and the click after stopLoadMore counts, for a total of 2. Refresh:
	 * the 90-pixel pull, startRefresh and the 390-pixel pull must add up to 2. Once both features
	 * are disabled, nothing counts and the footer is hidden.
	 */
	@Test
	public void xListViewHeaderFooterAndRefreshLoadMoreRules() {
		XListView list = new XListView(RuntimeEnvironment.getApplication(), null);
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onLoadMore() {
				calls[1]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new String[] { "a", "b" }));
		assertEquals("a", list.getItemAtPosition(1));
		assertFalse(list.getAdapter().isEnabled(0) || list.getAdapter().isEnabled(3));
		footer(list).performClick();
		footer(list).performClick();
		list.stopLoadMore();
		footer(list).performClick();
		drag(list, 50, 10, 50, 100);
		list.startRefresh();
		list.stopRefresh();
		drag(list, 50, 10, 50, 400);
		assertArrayEquals(new int[] { 2, 2 }, calls);
		list.stopLoadMore();
		list.setPullRefreshEnable(false);
		list.setPullLoadEnable(false);
		drag(list, 50, 10, 50, 400);
		footer(list).performClick();
		assertArrayEquals(new int[] { 2, 2 }, calls);
		assertEquals(View.GONE, footer(list).getVisibility());
		list.setAdapter(null);
	}

	/**
	 * The search list shows the city's 7 sceneries. The keyword narrows it to 2, and picking a row
	 * copies that name into the box. Returning the keyword makes home reload with the 2 matches. A
	 * keyword with no match toasts and leaves the previous 2 rows in place.
	 */
	@Test
	public void searchFiltersPicksClearsAndHomeReloadsWithKeywords() {
		GXHomeActivity home = startHome();
		ListView homeList = list(home);
		waitRows(homeList, 5);
		GXSearchActivity search = openSearch(home);
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		EditText box = (EditText) search.findViewById(R.id.search_et);
		assertEquals("南宁", text(search, R.id.search_city));
		assertEquals(7, list.getCount());
		box.setText("公园");
		assertEquals(2, list.getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("人民公园", box.getText().toString());
		search.findViewById(R.id.search_delete_icon).performClick();
		assertEquals(0, box.length());
		assertEquals(7, list.getCount());
		box.setText("公园");
		returnTo(home, search, R.id.search_ben);
		waitRows(homeList, 2);
		assertEquals("南湖公园", item(homeList, 2).getName());
		search = openSearch(home);
		((EditText) search.findViewById(R.id.search_et)).setText("不存在");
		returnTo(home, search, R.id.search_ben);
		waitToast("未搜索到结果!");
		assertEquals(2, rows(homeList));
	}

	/**
	 * A city can be chosen by tapping a filtered row or with the keyboard's search action on the
	 * full name. Home's title and rows then follow that city, and the next search screen remembers
	 * it. Emptying the scenic list for payload index 1 in the cached config leaves that city's
	 * search empty even when a keyword is typed.
	 */
	@Test
	public void cityChoiceByTapAndKeyboardSetsSearchCityAndHomeList() {
		GXHomeActivity home = startHome();
		ListView homeList = list(home);
		waitRows(homeList, 5);
		GXSearchActivity search = openSearch(home);
		search.findViewById(R.id.city_layout).performClick();
		GXCityActivity city = open(GXCityActivity.class, search);
		ListView cities = (ListView) city.findViewById(R.id.city_listview);
		assertEquals(3, cities.getCount());
		((EditText) city.findViewById(R.id.search_city)).setText("桂");
		assertEquals(1, cities.getCount());
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		returnTo(search, city, 0);
		assertEquals("桂林市", text(search, R.id.search_city));
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		assertEquals("象鼻山景区", item(list, 0).getName());
		search.findViewById(R.id.city_layout).performClick();
		city = open(GXCityActivity.class, search);
		EditText box = (EditText) city.findViewById(R.id.search_city);
		box.setText("北海市");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		returnTo(search, city, 0);
		assertEquals("北海市", text(search, R.id.search_city));
		assertEquals(2, list.getCount());
		returnTo(home, search, R.id.search_ben);
		waitRows(homeList, 2);
		assertEquals("北海市", item(homeList, 2).getCityName());
		assertEquals("景区(北海市)", text(home, R.id.title_title));
		search = openSearch(home);
		assertEquals("北海市", text(search, R.id.search_city));
		list = (ListView) search.findViewById(R.id.search_listview);
		assertEquals(2, list.getCount());
		SceneConfig config = (SceneConfig) cache(home, "SceneConfig");
		config.getPayload().get(1).getScenics().clear(); // 桂林市 now has no scenic spots
		ResponseCache.saveData(home, Constants.SHAREDPREFERENCES_CACHE, "SceneConfig", config);
		search.findViewById(R.id.city_layout).performClick();
		city = open(GXCityActivity.class, search);
		((EditText) city.findViewById(R.id.search_city)).setText("桂林市");
		cities = (ListView) city.findViewById(R.id.city_listview);
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		returnTo(search, city, 0);
		((EditText) search.findViewById(R.id.search_et)).setText("银滩");
		assertEquals(0, list.getCount());
	}

	/**
	 * Two row taps record two sceneries. The two next calls consume their detail intents, so open
	 * gets the history intent that the menu tap started after them. The history order is not
	 * fixed, so either name is accepted first. The right view clears the history: the list hides,
	 * noresult shows and the cache entry becomes null.
	 */
	@Test
	public void historyListsRecordedSceneriesOpensDetailAndClears() {
		GXHomeActivity home = startHome();
		ListView homeList = list(home);
		waitRows(homeList, 5);
		homeList.performItemClick(homeList.getChildAt(2), 2, 2);
		homeList.performItemClick(homeList.getChildAt(4), 4, 4);
		ListView menu = (ListView) home.findViewById(R.id.menu_listview);
		menu.performItemClick(menu.getChildAt(6), 6, 6);
		next(home);
		next(home);
		GXHistoryActivity history = open(GXHistoryActivity.class, home);
		ListView list = list(history);
		assertEquals(2, rows(list));
		String first = item(list, 1).getName();
		assertTrue(first.equals("青秀山风景区") || first.equals("广西药用植物园"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(first, detail(next(history)).getName());
		history.getRightView().performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.noresult).getVisibility());
		assertNull(cache(history, "HistorySceneryPayload"));
	}

	/**
	 * The right title icon starts the search screen, and open builds it from that intent.
	 */
	private static GXSearchActivity openSearch(GXHomeActivity home) {
		home.findViewById(R.id.title_right_icon).performClick();
		return open(GXSearchActivity.class, home);
	}

	/**
	 * A button of 0 means the activity finished on its own. receiveResult finds the request by the
	 * intent that `to` started, which is `from`'s own intent because open built `from` with it,
	 * and passes on the result intent that `from` set.
	 */
	private static void returnTo(Activity to, Activity from, int button) {
		if (button != 0) {
			from.findViewById(button).performClick();
		}
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), Activity.RESULT_OK, shadowOf(from).getResultIntent());
	}

	/**
	 * Waits for the next activity that `from` starts and takes it through setup, so its views
	 * exist.
	 */
	private static <T extends Activity> T open(Class<T> c, Activity from) {
		return Robolectric.buildActivity(c, next(from)).setup().get();
	}

	private static SceneryDetail detail(Intent i) {
		return (SceneryDetail) i.getSerializableExtra("SceneryDetail");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.tour_listview);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper four simulated minutes, then posts a GPS fix stamped with the
	 * current wall clock and elapsed-realtime clock, then idles so that the location listeners
	 * run.
	 */
	private static void locate(LocationManager lm, double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.MINUTES);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dots(View v) {
		final StringBuilder s = new StringBuilder();
		// Intercepts drawCircle on a throwaway Canvas, so the indicator must draw its dots with
		// drawCircle. A filled circle gives 'o' and any other style gives '.', in draw order.
		v.draw(new Canvas() {
			@Override
			public void drawCircle(float x, float y, float r, Paint p) {
				s.append(p.getStyle() == Paint.Style.FILL ? 'o' : '.');
			}
		});
		return s.toString();
	}

	/**
	 * Sends both the down and the up event, so the activity sees a full key press whichever half
	 * it acts on.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Sends ten evenly spaced moves 10 ms apart, with the up event at 120 ms. For example, 100 to
	 * 500 moves 40 pixels per step, so gesture code sees a continuous drag rather than a jump.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * The last adapter position is the list's footer. Its first child is the view that takes the
	 * load-more click.
	 */
	private static View footer(ListView l) {
		return ((ViewGroup) l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l)).getChildAt(0);
	}

	private static SceneryDetail item(ListView l, int position) {
		return (SceneryDetail) l.getItemAtPosition(position);
	}

	private static Object cache(Context c, String key) {
		return ResponseCache.getDataObject(c, Constants.SHAREDPREFERENCES_CACHE, key, null);
	}

	private static void waitToast(final String text) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * getNextStartedActivity removes what it returns, so successive calls yield started activities
	 * in the order they were started. The array lets the anonymous condition hand its result back.
	 */
	private static Intent next(final Activity a) {
		final Intent[] n = new Intent[1];
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return (n[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return n[0];
	}

	/**
	 * Starts the server, then taps the splash image. The splash may lead straight to home or first
	 * to the map screen, whose right view leads on to home.
	 */
	private static GXHomeActivity startHome() {
		TestEnv.startServer();
		Activity splash = Robolectric.buildActivity(GXSplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_img).performClick();
		Intent i = next(splash);
		if (GXHomeMapActivity.class.getName().equals(i.getComponent().getClassName())) {
			GXHomeMapActivity map = Robolectric.buildActivity(GXHomeMapActivity.class, i).setup().get();
			map.getRightView().performClick();
			i = next(map);
		}
		return Robolectric.buildActivity(GXHomeActivity.class, i).setup().get();
	}

	/**
	 * Counts only data rows, leaving out the list's header and footer views.
	 */
	private static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static void waitRows(final ListView l, final int n) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return rows(l) == n;
			}
		});
	}
}
