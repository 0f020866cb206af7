/*
 * Tests the news, events and route screens, reached from a scenery detail screen or from the home
 * side menu. open starts the server and builds whichever activity an intent names. rows waits
 * until a list has a given number of data rows and a given first title. until waits for a view, a
 * toast or a cache key. hold puts in a ProxySelector that blocks the first info/search request on
 * a latch, which lets a test order a late response after a tab switch. Tests restore the JVM-wide
 * default selector that the class captured on load.
 */
package com.melbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.model.MessageDetails;
import com.melbevan.model.RecommendPayload;
import com.melbevan.model.SceneryDetail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsEventsRoutesTest {

	private static final ProxySelector PROXIES = ProxySelector.getDefault();
	/**
	 * Set by the request thread that hold blocks and read by the test thread, hence volatile. It
	 * is never cleared, so only the first matching request in the JVM is held.
	 */
	private static volatile Thread sHeld;
	private static volatile boolean sPassed;

	private static Activity open(Intent intent) throws Exception {
		TestEnv.startServer();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static Intent next(final Activity from) {
		final Intent[] next = new Intent[1];
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/**
	 * The first non-null argument chooses the condition: the view is shown, the latest toast has
	 * the given text, or the cache has an entry for the key.
	 */
	private static void until(final View view, final String toast, final String key) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return view != null ? view.isShown() : toast != null ? toast.equals(ShadowToast.getTextOfLatestToast()) : cached(key) != null;
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Subtracts 2 for the list's header and footer, and checks position 1, the first data row, by
	 * its title.
	 */
	private static ListView rows(Activity a, int listId, final int n, final String first) {
		final ListView list = (ListView) a.findViewById(listId);
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return list.getCount() - 2 == n && first.equals(title(list, 1));
			}
		});
		return list;
	}

	/**
	 * Builds a fresh row with a null convertView and reads route_item_title, so every list tested
	 * here must use that id in its rows.
	 */
	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.route_item_title)).getText().toString();
	}

	private static int pages(Activity a) {
		return ((ViewPager) a.findViewById(R.id.home_imagepager)).getAdapter().getCount();
	}

	private static Object cached(String key) {
		return ResponseCache.getDataObject(RuntimeEnvironment.getApplication(), Constants.SHAREDPREFERENCES_CACHE, key, null);
	}

	/**
	 * Taps through the splash and consumes the intent it starts. The splash is then used only as
	 * the Context for later intents.
	 */
	private static Activity splash() throws Exception {
		Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), GXSplashActivity.class));
		splash.findViewById(R.id.splash_img).performClick();
		next(splash);
		return splash;
	}

	private static Activity scenery(String id, String name) throws Exception {
		SceneryDetail detail = new SceneryDetail();
		detail.setId(id);
		detail.setName(name);
		return open(new Intent(splash(), GXTourDetailActivity.class).putExtra("SceneryDetail", detail));
	}

	/**
	 * The title's right layout opens a popup whose list picks the news type by row. The click
	 * passes no view, only the position.
	 */
	private static Activity news(Activity detail, int row) throws Exception {
		detail.findViewById(R.id.title_right_layout).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tour_detail_popup_listview);
		types.performItemClick(null, row, row);
		return open(next(detail));
	}

	/**
	 * Builds home without the splash's intent. The menu row click starts the screen that open then
	 * builds.
	 */
	private static Activity menuRow(int row) throws Exception {
		splash();
		Activity home = Robolectric.buildActivity(GXHomeActivity.class).setup().get();
		((ListView) home.findViewById(R.id.menu_listview)).performItemClick(null, row, row);
		return open(shadowOf(home).getNextStartedActivity());
	}

	private static Activity openRow(Activity a, ListView list, int position) throws Exception {
		list.performItemClick(null, position, position);
		return open(next(a));
	}

	private static void footer(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	// a load-more that fails on the network, then waits until the list is ready to load more again
	static void footerFails(ListView list) {
		ProxySelector direct = ProxySelector.getDefault();
		// Borrows DEAD from HomeScreenTest so that only this one footer request fails.
		ProxySelector.setDefault(HomeScreenTest.DEAD);
		try {
			footer(list);
			footerDone(list);
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/**
	 * Waits until the footer's text is back to its idle label, meaning the load has finished.
	 */
	private static void footerDone(final ListView list) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return "查看更多".equals(((TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list))
						.getChildAt(0)).getText().toString());
			}
		});
	}

	/**
	 * Only the first request whose path ends in info/search blocks, until the latch is released.
	 * Every request, blocked or not, goes out without a proxy.
	 */
	private static CountDownLatch hold() {
		final CountDownLatch go = new CountDownLatch(1);
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (sHeld == null && uri.getPath().endsWith("info/search")) {
					sHeld = Thread.currentThread();
					try {
						go.await();
					} catch (InterruptedException e) {
					}
					sPassed = true;
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return go;
	}

	/**
	 * The popup's row 1 opens the news screen on tab2. A tab1 request is held while tab3 loads,
	 * and then released. Waiting until its thread has passed and sits WAITING gives the late tab1
	 * response time to land, and tab3's rows must still be shown. A load-more adds no rows.
	 */
	@Test
	public void newsTabsSwitchListAndOpenDetail() throws Exception {
		final Activity news = news(scenery("scenic_1", "青秀山风景区"), 1);
		assertEquals(0xFF2069C0, ((TextView) news.findViewById(R.id.tab2)).getCurrentTextColor());
		assertEquals(0xFF000000, ((TextView) news.findViewById(R.id.tab1)).getCurrentTextColor());
		ListView list = rows(news, R.id.message_listview, 2, "青秀山旅游资讯（1）");
		CountDownLatch go = hold();
		news.findViewById(R.id.tab1).performClick();
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return sHeld != null;
			}
		});
		news.findViewById(R.id.tab3).performClick();
		rows(news, R.id.message_listview, 2, "青秀山优惠信息（1）");
		go.countDown();
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return sPassed && sHeld.getState() == Thread.State.WAITING;
			}
		});
		ProxySelector.setDefault(PROXIES);
		rows(news, R.id.message_listview, 2, "青秀山优惠信息（1）");
		// The cache key ends in 2, matching the third tab's index.
		assertNotNull(cached("MessagePayload2"));
		footer(list);
		rows(news, R.id.message_listview, 2, "青秀山优惠信息（1）");
		assertEquals(View.GONE, news.findViewById(R.id.noresult).getVisibility());
		Activity message = openRow(news, list, 2);
		assertEquals("青秀山优惠信息（2）", text(message, R.id.title_title));
		assertEquals("青秀山优惠信息第2条：欢迎游客前来游览。", text(message, R.id.detail_content));
		assertEquals(1, pages(message));
		until(null, null, "info_11");
	}

	/**
	 * An unknown scenery toasts a load failure, and its news screen shows noresult in place of the
	 * list. A message detail shows the content passed in its intent and still toasts when its own
	 * fetch fails.
	 */
	@Test
	public void newsRefusedShowsNoResultAndDetailFailureToasts() throws Exception {
		Activity news = scenery("scenic_x", "未知景区");
		until(null, "数据加载失败！", null);
		ShadowToast.reset();
		news = news(news, 0);
		until(news.findViewById(R.id.noresult), null, null);
		assertEquals(View.GONE, news.findViewById(R.id.message_listview).getVisibility());
		MessageDetails gone = new Gson().fromJson("{id:'info_x',title:'旧消息',content:'旧内容'}", MessageDetails.class);
		Activity message = open(new Intent(news, GXMessageDetailActivity.class).putExtra("MessageDetails", gone));
		assertEquals("旧内容", text(message, R.id.detail_content));
		until(null, "数据加载失败！", null);
	}

	/**
	 * The default time zone is pinned while the event screen formats its dates, and restored once
	 * that screen is built. After one failed and one successful load-more, the private pageIndex
	 * read by reflection is expected to be 1.
	 */
	@Test
	public void eventsListAndDetail() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		Activity detail = scenery("scenic_1", "青秀山风景区");
		until(detail.findViewById(R.id.tour_detail_huodong_icon), null, null);
		detail.findViewById(R.id.tour_detail_huodong_icon).performClick();
		Activity events = open(next(detail));
		ListView list = rows(events, R.id.huodong_listview, 3, "青秀山春季赏花节");
		assertNotNull(cached("ActivityPayloadscenic_1"));
		footerFails(list);
		footer(list);
		footerDone(list);
		Field page = GXHuodongActivity.class.getDeclaredField("pageIndex");
		page.setAccessible(true);
		assertEquals(1, page.getInt(events));
		Activity event = openRow(events, list, 1);
		TimeZone.setDefault(zone);
		assertEquals("青秀山春季赏花节", text(event, R.id.detail_title));
		assertEquals("活动名称: 青秀山春季赏花节\n活动时间: 2025年03月02日-2025年04月01日\n主办单位: 青秀山管委会"
				+ "\n\n活动内容: \n园内百花盛开，欢迎游客赏花。", text(event, R.id.detail_content));
		assertEquals(1, pages(event));
	}

	/**
	 * Menu row 2 opens the routes list. A failed load-more adds nothing, and the next one adds a
	 * sixth route. startRefresh brings the list back to page one's 5 rows, and that page is
	 * cached.
	 */
	@Test
	public void routesPagedListAndDetail() throws Exception {
		Activity routes = menuRow(2);
		XListView list = (XListView) rows(routes, R.id.route_listview, 5, "南宁一日游");
		footerFails(list);
		footer(list);
		rows(routes, R.id.route_listview, 6, "南宁一日游");
		assertEquals("广西全景七日游", title(list, 6));
		list.startRefresh();
		rows(routes, R.id.route_listview, 5, "南宁一日游");
		assertEquals(5, ((RecommendPayload) cached("RecommendPayload")).getItems().size());
		Activity route = openRow(routes, list, 1);
		assertEquals("青秀山—南湖公园—人民公园，感受绿城风光。", text(route, R.id.detail_content));
		assertEquals(1, pages(route));
		until(null, null, "route_1");
	}
}
