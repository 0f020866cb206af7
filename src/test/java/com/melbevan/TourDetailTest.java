/*
 * Drives the scenery screens end to end under Robolectric against the shared backend replacement:
 * the voice-guide list, the detail screen's tabs, buttons, popup, download bar, satellite menu and
 * sharing. Most tests reach the detail screen through row(), which clicks a list row and reuses
 * the intent it started. They then wait for the backend reply to reach ResponseCache before
 * asserting. prepare() clears the recorded media players, registers the voice clip with
 * ShadowMediaPlayer and deletes the map folder, so downloads and players from one test do not
 * carry into the next.
 */
package com.melbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.melbevan.app.GXApplication;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.HistorySceneryPayload;
import com.melbevan.model.SceneryDetail;
import com.melbevan.model.ScenerySpot;
import com.melbevan.satelightmenu.SatelliteMenu;
import com.melbevan.share.ShareContentCustomizeDemo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TourDetailTest {

	/**
	 * Every MediaPlayer created during a test, in creation order. Tests take the last entry as the
	 * player the detail screen made, so they read it right after opening the screen.
	 */
	static final List<MediaPlayer> PLAYERS = new ArrayList<MediaPlayer>();
	/**
	 * Base URL of the backend replacement; prepare() sets it, and tests use it to build the
	 * expected voice file URL.
	 */
	static String sBase;

	@Before
	public void setUp() {
		prepare();
	}

	static void prepare() {
		sBase = TestEnv.startServer();
		PLAYERS.clear();
		// ShadowMediaPlayer rejects a data source that has no registered MediaInfo, so the voice
		// URL is registered with a 20000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sBase + "/files/voice_1.wav"),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				PLAYERS.add(player);
			}
		});
		// Removes maps downloaded and unpacked by earlier tests, so the download bar starts in its
		// not-downloaded state. delete() also copes with a folder that does not exist yet.
		delete(new File(((GXApplication) RuntimeEnvironment.getApplication()).getMapPath()));
	}

	@Test
	public void voiceGuidePagesAndOpensDetailInGuideMode() {
		GXVoiceGuideActivity guide = Robolectric.buildActivity(GXVoiceGuideActivity.class).setup().get();
		ListView list = (ListView) guide.findViewById(R.id.tour_listview);
		// The first page gives 7 adapter entries. Clicking the first child of the last adapter
		// view (the footer) loads the next page, bringing the count to 12. Both counts come from
		// HeaderViewListAdapter, so they include header and footer views.
		waitCount(list, 7);
		NewsEventsRoutesTest.footerFails(list);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
		waitCount(list, 12);
		// Clicking the row must both record scenic_1 in the HistorySceneryPayload cache and start
		// the detail screen. Opened with that intent, the detail screen shows the guide-map label,
		// and tapping it before any download gives the please-download toast.
		list.performItemClick(null, 1, 0);
		assertNotNull(((HistorySceneryPayload) cached("HistorySceneryPayload")).getSceneryDetail().get("scenic_1"));
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals("scenic_1", ((SceneryDetail) intent.getSerializableExtra("SceneryDetail")).getId());
		GXTourDetailActivity detail = open(GXTourDetailActivity.class, intent);
		assertEquals("导游图", text(detail, R.id.title_right_txt));
		detail.findViewById(R.id.title_right_layout).performClick();
		assertEquals("请先下载语音导游图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsSceneryTabsAndSpots() {
		// The first open shows the name carried by the intent, because the backend reply has not
		// arrived yet. Once scenic_1 is cached, a second open with the same intent shows the
		// server's name, so cached data is preferred over the intent's copy.
		Intent intent = row(1, false);
		SceneryDetail passed = (SceneryDetail) intent.getSerializableExtra("SceneryDetail");
		passed.setName("旧名");
		// Putting the object back guarantees the intent carries the renamed detail, whether or not
		// getSerializableExtra handed out a copy.
		intent.putExtra("SceneryDetail", passed);
		assertEquals("旧名", text(open(GXTourDetailActivity.class, intent), R.id.title_title));
		waitCached("scenic_1");
		GXTourDetailActivity d = open(GXTourDetailActivity.class, intent);
		assertEquals("青秀山风景区", text(d, R.id.title_title));
		waitVisible(d.findViewById(R.id.tour_detail_huodong_icon));
		int[] tabs = { R.id.tour_detail_menpiao, R.id.tour_detail_jiaotong, R.id.tour_detail_tese, R.id.tour_detail_luyou };
		int[] bars = { R.drawable.ic_detail_barone, R.drawable.ic_detail_bartwo, R.drawable.ic_detail_barthree,
				R.drawable.ic_detail_barfour };
		String[] tips = { "开放时间: 07:00-18:30\n\n淡季(11月-次年3月): 30元\n\n旺季(4月-10月): 40元\n\n1.2米以下儿童免票",
				"乘10路、34路公交至青秀山站", "邕江畔的城市绿肺，苏铁成林", "山路较陡，请穿舒适的鞋" };
		// Walking from the last tab back to the first makes every assertion follow a real change
		// of tab, including the change back to the first. Each tab must show its own tip and swap
		// the bar image to the matching drawable.
		for (int i = 3; i >= 0; i--) {
			d.findViewById(tabs[i]).performClick();
			assertEquals(tips[i], text(d, R.id.tour_detail_tip));
			assertEquals(bars[i], shadowOf(((ImageView) d.findViewById(R.id.tour_detail_line)).getDrawable())
					.getCreatedFromResId());
		}
		AdapterView<?> grid = (AdapterView<?>) d.findViewById(R.id.tour_detail_gridview);
		// scenic_1 has 4 spots. Clicking position 2 must start the spot screen carrying the third
		// spot.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		Intent spot = started(d, GXSceneryDetailActivity.class);
		assertEquals("泰国园", ((ScenerySpot) spot.getSerializableExtra("ScenerySpotObject")).getName());
	}

	@Test
	public void bottomButtonsCommentsAfterLoginAndVoice() {
		GXTourDetailActivity d = loaded(false);
		// Favouriting stores the scenery under the WatchListPayload cache key, which holds a
		// HistorySceneryPayload.
		click(d, R.id.tour_detail_shoucang);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull(((HistorySceneryPayload) cached("WatchListPayload")).getSceneryDetail().get("scenic_1"));
		started(d, R.id.tour_detail_daohang, GXSceneryLocationMapActivity.class);
		started(d, R.id.tour_detail_zhoubian, GXSurroundMapActivity.class);
		started(d, R.id.tour_detail_huodong_icon, GXHuodongActivity.class);
		// While signed out, the comment button starts the login screen for a result with request
		// code 1 instead of opening comments.
		click(d, R.id.tour_detail_pinglun);
		ShadowActivity.IntentForResult forResult = shadowOf(d).getNextStartedActivityForResult();
		Intent login = forResult.intent;
		assertEquals(1, forResult.requestCode);
		assertEquals(GXLoginActivity.class.getName(), login.getComponent().getClassName());
		// The Platform stub signs in whoever sharesdk.nickname names. Clearing the property in
		// finally keeps later tests signed out even if this login flow throws.
		System.setProperty("sharesdk.nickname", "游客");
		try {
			final GXLoginActivity l = open(GXLoginActivity.class, login);
			l.findViewById(R.id.login_sina).performClick();
			TestEnv.waitFor(new TestEnv.Condition() {
				public boolean met() {
					return l.isFinishing();
				}
			});
		} finally {
			System.clearProperty("sharesdk.nickname");
		}
		// The detail screen gets RESULT_CANCELED with no data, yet it must still open comments for
		// scenic_1 once the sign-in has completed.
		shadowOf(d).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals("scenic_1", started(d, GXCommentActivity.class).getStringExtra("id"));
		// Now that a user is signed in, the comment button opens comments directly.
		started(d, R.id.tour_detail_pinglun, GXCommentActivity.class);
		// Taken before the voice button is pressed: this is the last player recorded, the one
		// created while the detail screen was set up.
		MediaPlayer player = PLAYERS.get(PLAYERS.size() - 1);
		// The first press must play voice_1.wav from the backend, and the second press stops it.
		click(d, R.id.tour_detail_yuyin);
		waitPlaying(player);
		assertEquals(DataSource.toDataSource(sBase + "/files/voice_1.wav"), shadowOf(player).getDataSource());
		click(d, R.id.tour_detail_yuyin);
		assertFalse(player.isPlaying());
	}

	@Test
	public void newsPopupOpensMessagesAtRow() {
		click(Robolectric.buildActivity(GXSplashActivity.class).setup().get(), R.id.splash_img);
		GXTourDetailActivity d = loaded(false);
		// Outside guide mode, the right title button opens a popup list of 4 entries. Clicking row
		// 2 must start the message screen with position 2.
		d.findViewById(R.id.title_right_layout).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tour_detail_popup_listview);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("优惠信息", list.getAdapter().getItem(2));
		list.performItemClick(null, 2, 2);
		assertEquals(2, started(d, GXMessageActivity.class).getIntExtra("position", -1));
	}

	@Test
	public void downloadBarStates() {
		GXTourDetailActivity d = loaded(false);
		View bar = d.findViewById(R.id.tour_bottom_ll);
		View complete = d.findViewById(R.id.tour_bottom_voice_complete_textview);
		assertEquals(View.INVISIBLE, complete.getVisibility());
		// Tapping the voice text starts the zip download and shows the progress bar. On completion
		// the bar hides again, progress reads 100%, and the complete label appears and opens the
		// guide map.
		click(d, R.id.tour_bottom_voice_textview);
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitVisible(complete);
		assertEquals("100%", text(d, R.id.tour_bottom_progress_textview));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		started(d, R.id.tour_bottom_voice_complete_textview, GXGuideMapActivity.class);

		// A scenery the backend does not know, pointing at a zip that does not exist. Loading its
		// detail fails with a toast. Downloading reports an error, leaves the voice text visible
		// for a retry and keeps progress at 0%.
		SceneryDetail broken = new SceneryDetail();
		broken.setId("scenic_x");
		broken.setName("无此景区");
		broken.setNav_bitmap(sBase + "/files/none.zip");
		d = open(GXTourDetailActivity.class, new Intent().putExtra("SceneryDetail", broken));
		waitToast("数据加载失败！");
		click(d, R.id.tour_bottom_voice_textview);
		waitToast("下载出错,请重试!");
		assertEquals(View.VISIBLE, d.findViewById(R.id.tour_bottom_voice_textview).getVisibility());
		assertEquals("0%", text(d, R.id.tour_bottom_progress_textview));

		// Once scenic_2's data is cached, its whole bottom download area must be GONE.
		d = open(GXTourDetailActivity.class, row(2, false));
		waitCached("scenic_2");
		assertEquals(View.GONE, d.findViewById(R.id.tour_bottom_rl).getVisibility());
	}

	@Test
	public void satelliteItemsDoTheBottomActions() {
		GXTourDetailActivity d = loaded(false);
		SatelliteMenu menu = (SatelliteMenu) d.findViewById(R.id.satellitemenu);
		MediaPlayer player = PLAYERS.get(PLAYERS.size() - 1);
		// Expected screen for each satellite item in order; null means the item starts no
		// activity. Item 1 plays the voice. The other null items must leave a showing dialog and
		// the favourite toast, which the checks after the loop assert.
		Class<?>[] opens = { GXLoginActivity.class, null, GXSurroundMapActivity.class, GXSceneryLocationMapActivity.class,
				null, null };
		for (int i = 0; i < 6; i++) {
			// The menu key opens the satellite menu and makes every item visible. A clicked item
			// must hide again.
			d.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertEquals(View.VISIBLE, menu.getChildAt(i).getVisibility());
			menu.getChildAt(i).performClick();
			assertEquals(View.GONE, menu.getChildAt(i).getVisibility());
			// 800 ms of looper time lets any action the click posted with a delay run before the
			// started activity is read.
			shadowOf(Looper.getMainLooper()).idleFor(800, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(d).getNextStartedActivity();
			assertEquals(opens[i] == null ? null : opens[i].getName(),
					next == null ? null : next.getComponent().getClassName());
			if (i == 1) {
				waitPlaying(player);
			}
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareThroughWeiboNotifiesSuccess() {
		GXTourDetailActivity d = loaded(false);
		// Item 1 of the share dialog shares through a stubbed platform, which answers success on
		// the main looper. Success must appear as notification id 1, titled with the app name.
		click(d, R.id.tour_detail_fenxiang);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("分享成功", shadowOf(n).getContentText());
		assertEquals(d.getString(R.string.app_name), shadowOf(n).getContentTitle());

		// A 200-character text: ShareContentCustomizeDemo must cut it to 140 characters for
		// SinaWeibo and leave all 200 for QZone.
		String text = new String(new char[200]).replace('\0', '景');
		for (String name : new String[] { SinaWeibo.NAME, QZone.NAME }) {
			Platform.ShareParams params = new Platform.ShareParams();
			params.setText(text);
			new ShareContentCustomizeDemo().onShare(ShareSDK.getPlatform(d, name), params);
			assertEquals(SinaWeibo.NAME.equals(name) ? 140 : 200, params.getText().length());
		}
	}

	/**
	 * Opens a fresh voice-guide list, waits for the first page, clicks the row at position and
	 * returns the intent that click started. When guide is false, removing isGuide opens the
	 * detail screen outside guide mode.
	 */
	private static Intent row(int position, boolean guide) {
		GXVoiceGuideActivity g = Robolectric.buildActivity(GXVoiceGuideActivity.class).setup().get();
		ListView list = (ListView) g.findViewById(R.id.tour_listview);
		waitCount(list, 7);
		list.performItemClick(null, position, 0);
		Intent intent = shadowOf(g).getNextStartedActivity();
		if (!guide) {
			intent.removeExtra("isGuide");
		}
		return intent;
	}

	static GXTourDetailActivity loaded(boolean guide) {
		GXTourDetailActivity d = open(GXTourDetailActivity.class, row(1, guide));
		waitCached("scenic_1");
		return d;
	}

	/**
	 * setClass points the intent at cls whatever component it named, so an intent captured from
	 * another screen can be replayed. setup() drives the activity through create, start, resume
	 * and visible.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Intent started(Activity a, int id, Class<?> cls) {
		click(a, id);
		return started(a, cls);
	}

	/**
	 * Consumes the next started intent, so consecutive calls check started activities in order.
	 * When nothing was started, getComponent on the null intent throws NullPointerException.
	 */
	static Intent started(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Object cached(String key) {
		return ResponseCache.getDataObject(RuntimeEnvironment.getApplication(), Constants.SHAREDPREFERENCES_CACHE, key, null);
	}

	/**
	 * Like the other wait helpers below, this polls through TestEnv.waitFor. It therefore runs
	 * main-looper work while waiting and fails after 10 s.
	 */
	static void waitCached(final String key) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return cached(key) != null;
			}
		});
	}

	static void waitCount(final ListView list, final int count) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	static void waitVisible(final View view) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}

	static void waitToast(final String toast) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void waitPlaying(final MediaPlayer player) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return player.isPlaying();
			}
		});
	}

	/**
	 * Deletes depth first, because a folder must be empty before File.delete removes it. listFiles
	 * gives null for a plain file or a missing path, so recursion stops there. A failed delete is
	 * ignored.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
