/*
 * Tests the nearby-services map, the nearby list and the POI detail screens, reached from the tour
 * detail screen with HomeMapTest's helpers. nearby() opens the tour detail, waits for its loading
 * dialog to close, clicks the nearby button and opens the map screen the same way, so every map
 * test starts with results loaded. BUTTONS and POIS are paired by index: clicking category b must
 * show exactly POIS[b] followed by the scenery's own marker. The list test installs two empty
 * shadows so the real TabHost code builds its tab views.
 */
package com.melbevan;

import static com.melbevan.HomeMapTest.clickPopup;
import static com.melbevan.HomeMapTest.detailIntent;
import static com.melbevan.HomeMapTest.map;
import static com.melbevan.HomeMapTest.next;
import static com.melbevan.HomeMapTest.open;
import static com.melbevan.HomeMapTest.popup;
import static com.melbevan.HomeMapTest.tap;
import static com.melbevan.HomeMapTest.text;
import static com.melbevan.HomeMapTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.melbevan.model.POISearchItem;
import com.melbevan.pagersliding.PagerSlidingTabStrip;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

@RunWith(RobolectricTestRunner.class)
public class SurroundMapTest {

	/**
	 * The five category buttons, in the same order as the rows of POIS.
	 */
	private static final int[] BUTTONS = {R.id.surround_map_food_btn, R.id.surround_map_hotel_btn,
			R.id.surround_map_communication_btn, R.id.surround_map_service_btn, R.id.surround_map_entertainment_btn};
	/**
	 * The two POI titles each category must show, in marker order.
	 */
	private static final String[][] POIS = {{"青秀山农家菜馆", "青秀山老友粉店"}, {"青秀山大酒店", "青秀山客栈"},
			{"青秀山移动营业厅", "青秀山邮政所"}, {"青秀山银行网点", "青秀山医务室"}, {"青秀山KTV", "青秀山茶馆"}};

	@Test
	public void nearbyMapCategoriesPopupsAndLocation() {
		GXSurroundMapActivity s = nearby(detailIntent());
		MapView m = map(s);
		for (int b = 0; b < BUTTONS.length; b++) {
			s.findViewById(BUTTONS[b]).performClick();
			for (int o = 0; o < BUTTONS.length; o++) {
				// Only the clicked category may be selected; the others are cleared.
				assertEquals(o == b, s.findViewById(BUTTONS[o]).isSelected());
			}
			assertEquals(Arrays.asList(POIS[b][0], POIS[b][1], "青秀山风景区"), titles(m));
			// The location overlay stays first in the overlay list whatever the category.
			assertTrue(m.getOverlays().get(0) instanceof MyLocationOverlay);
		}
		// The scenery's own marker shows its address with no arrow, and clicking its popup starts
		// nothing.
		tap(m, "青秀山风景区");
		View pop = (View) popup(m).getParent();
		assertEquals("青秀山风景区\n南宁市青秀区凤岭南路6-6号", text(popup(m)));
		assertEquals(View.INVISIBLE, pop.findViewById(R.id.poi_pop_arrow_img).getVisibility());
		pop.performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		// A POI marker shows the arrow, and its popup opens the POI detail with that POI attached.
		tap(m, "青秀山KTV");
		assertEquals("青秀山KTV\n青秀山周边9号", text(popup(m)));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.poi_pop_arrow_img).getVisibility());
		Intent i = HomeMapTest.to(GXSurroundDetailActivity.class, clickPopup(s, m));
		assertEquals("青秀山KTV", ((POISearchItem) i.getSerializableExtra("SceneryDetail")).getName());

		// The fix alone must not move the map; only the location button recentres it. E6 fields
		// hold degrees times one million, so the expected centre is 22.817, 108.366.
		GeoPoint before = m.getMapCenter();
		HomeMapTest.fix(s);
		HomeMapTest.idle200();
		assertEquals(before.getLatitudeE6(), m.getMapCenter().getLatitudeE6());
		s.findViewById(R.id.surround_map_location_btn).performClick();
		HomeMapTest.idle200();
		assertEquals(22817000, m.getMapCenter().getLatitudeE6());
		assertEquals(108366000, m.getMapCenter().getLongitudeE6());
	}

	@Test
	public void failedSearchToasts() {
		// A scenery whose nearby search fails shows the load-failure toast, and the list button
		// then starts nothing.
		Intent d = detailIntent().putExtra("SceneryDetail", HomeMapTest.scenery("无名景区", "南宁市", 22.8, 108.3));
		GXSurroundMapActivity s = nearby(d);
		assertEquals("数据加载失败！", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.title_right_layout).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	// Robolectric's own TabHost shadow adds no tab views: these let the real TabHost run
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	@Config(shadows = {RealTabHost.class, RealTabSpec.class})
	public void nearbyListTabsAndRows() {
		GXSurroundListActivity list = open(GXSurroundListActivity.class, listIntent());
		TabWidget tabs = ((FragmentTabHost) list.findViewById(android.R.id.tabhost)).getTabWidget();
		// Five tabs, one per category; the second is the lodging tab.
		assertEquals(5, tabs.getTabCount());
		assertEquals("住宿", text(tabs.getChildTabViewAt(1)));
		tabs.getChildTabViewAt(1).performClick();
		HomeMapTest.idle200();
		View content = list.findViewById(R.id.realtabcontent);
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) content.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) content.findViewById(R.id.pager);
		// The strip's first child holds one title view per page: two for this tab.
		ViewGroup titles = (ViewGroup) strip.getChildAt(0);
		assertEquals(2, titles.getChildCount());
		TextView t0 = (TextView) titles.getChildAt(0), t1 = (TextView) titles.getChildAt(1);
		assertEquals("酒店", text(t0));
		// The title size is 14sp, converted to pixels with scaledDensity, within 0.1 px.
		assertEquals(14 * list.getResources().getDisplayMetrics().scaledDensity, t0.getTextSize(), 0.1);
		// The first title's color marks the current page; after the click the second title must
		// take that color and the first must lose it.
		int marked = t0.getCurrentTextColor();
		t1.performClick();
		HomeMapTest.idle200();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(marked, t1.getCurrentTextColor());
		assertTrue(marked != t0.getCurrentTextColor());
		// The row is found by its POI name, and its address, phone and price fields are checked
		// with their prefixes.
		View row = (View) HomeMapTest.find(pager, "青秀山客栈").getParent();
		assertEquals("地址: 青秀山周边4号", text(row.findViewById(R.id.item_surround_address)));
		assertEquals("电话: 0771-5550004", text(row.findViewById(R.id.item_surround_phone)));
		assertEquals("参考价格: 人均60元", text(row.findViewById(R.id.item_surround_price)));
		ListView rows = (ListView) row.getParent();
		// A row click opens the POI detail with that row's POI.
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		Intent i = HomeMapTest.to(GXSurroundDetailActivity.class, next(list));
		assertEquals("青秀山客栈", ((POISearchItem) i.getSerializableExtra("SceneryDetail")).getName());
	}

	@Test
	public void poiDetailShowsItsFields() {
		GXSurroundMapActivity s = nearby(detailIntent());
		MapView m = map(s);
		// The food category's second marker opens a detail whose every field carries its label
		// prefix, and whose image pager has a single page.
		s.findViewById(R.id.surround_map_food_btn).performClick();
		tap(m, "青秀山老友粉店");
		Activity d = open(GXSurroundDetailActivity.class, clickPopup(s, m));
		assertEquals("青秀山老友粉店", txt(d, R.id.title_title));
		assertEquals("参考价格: 人均40元", txt(d, R.id.surround_detail_price));
		assertEquals("地址: 青秀山周边2号", txt(d, R.id.surround_detail_address));
		assertEquals("电话: 0771-5550002", txt(d, R.id.surround_detail_phone));
		assertEquals("商户介绍: 景区旁的小吃。", txt(d, R.id.surround_detail_description));
		assertEquals("营业时间: 09:00-22:00", txt(d, R.id.surround_detail_time));
		assertEquals("交通: 步行5分钟", txt(d, R.id.surround_detail_traffic));
		assertEquals(1, ((ViewPager) d.findViewById(R.id.home_imagepager)).getAdapter().getCount());
	}

	private static String txt(Activity a, int id) {
		// Reads a view's text through HomeMapTest's text helper.
		return HomeMapTest.text(a.findViewById(id));
	}

	private static void loaded() {
		// Polls until the most recent dialog, shown while a screen loads, is no longer showing.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	// the detail screen's nearby button, once the detail's own reply came
	private static GXSurroundMapActivity nearby(Intent detailIntent) {
		Activity detail = open(GXTourDetailActivity.class, detailIntent);
		loaded();
		// Clearing toasts here means a later toast check sees only what the map screen showed.
		ShadowToast.reset();
		detail.findViewById(R.id.tour_detail_zhoubian).performClick();
		GXSurroundMapActivity s = open(GXSurroundMapActivity.class, next(detail));
		loaded();
		return s;
	}

	private static Intent listIntent() {
		// The map screen's title-right button opens the nearby list; the recorded intent is
		// returned without being built.
		GXSurroundMapActivity s = nearby(detailIntent());
		s.findViewById(R.id.title_right_layout).performClick();
		return next(s);
	}
}
