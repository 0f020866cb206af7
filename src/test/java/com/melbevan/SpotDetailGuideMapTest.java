/*
 * Exercises the scenery-spot detail screen, the guide map and the voice player, using
 * TourDetailTest's setup and helpers for loading, opening started intents and reading text. Tests
 * reach each screen by loading a tour detail, clicking into it and building the started intent,
 * then check titles, text, popups and the last MediaPlayer in PLAYERS. Seeks and map touches come
 * from synthetic clicks and MotionEvents, with the main looper idled or conditions polled through
 * TestEnv.waitFor because replies and player timers run on other threads. Two tests cover
 * lifecycle: screens must survive recreation and being destroyed while a reply is held back, and
 * player timer threads must end once the screen or player stops.
 */
package com.melbevan;

import static com.melbevan.TourDetailTest.PLAYERS;
import static com.melbevan.TourDetailTest.cached;
import static com.melbevan.TourDetailTest.click;
import static com.melbevan.TourDetailTest.loaded;
import static com.melbevan.TourDetailTest.open;
import static com.melbevan.TourDetailTest.started;
import static com.melbevan.TourDetailTest.text;
import static com.melbevan.TourDetailTest.waitCached;
import static com.melbevan.TourDetailTest.waitPlaying;
import static com.melbevan.TourDetailTest.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ls.widgets.map.MapWidget;
import com.melbevan.app.GXApplication;
import com.melbevan.component.CustomMediaPlayer;
import com.melbevan.model.ScenerySpot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SpotDetailGuideMapTest {

	@Before
	public void setUp() {
		TourDetailTest.prepare();
	}

	@Test
	public void spotDetailPlaysSeeksAndSwitchesSpot() {
		GXTourDetailActivity d = loaded(false);
		((AdapterView<?>) d.findViewById(R.id.tour_detail_gridview)).performItemClick(null, 0, 0);
		// The first grid item opens the detail for spot 1001, whose name and description come from
		// the backend reply.
		GXSceneryDetailActivity s = open(GXSceneryDetailActivity.class, started(d, GXSceneryDetailActivity.class));
		assertEquals("龙象塔", text(s, R.id.title_title));
		assertEquals("山顶古塔，可俯瞰邕江。", text(s, R.id.scenery_detail_txt));
		waitCached("1001");
		click(s, R.id.voicebar_menu_ll);
		// The spot list lives in a popup window rather than in the activity's view tree, so it is
		// reached through the application shadow's latest popup.
		ListView spots = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.scenery_detail_pop_list);
		assertEquals(4, spots.getAdapter().getCount());
		// Choosing the second row switches spot in place: the title changes at once, the
		// description arrives later, hence the wait, and the time label resets to zero.
		spots.performItemClick(null, 1, 1);
		assertEquals("苏铁园", text(s, R.id.title_title));
		waitText(s, R.id.scenery_detail_txt, "国内苏铁种类最多的园区之一。");
		assertEquals("00:00/00:00", text(s, R.id.voicebar_time_txt));

		// The switch creates a new player, so the last entry in PLAYERS is the one loaded with the
		// new spot's voice.
		MediaPlayer player = PLAYERS.get(PLAYERS.size() - 1);
		assertEquals(DataSource.toDataSource(TourDetailTest.sBase + "/files/voice_1.wav"), shadowOf(player).getDataSource());
		View play = s.findViewById(R.id.voicebar_play);
		play.performClick();
		waitPlaying(player);
		assertEquals(R.drawable.bt_detail_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		// Each lower or faster click moves 5 seconds, and the loop idles after each one so the
		// posted seek runs. Lower at 0 stays at 0, three faster clicks reach 15, a fourth leaves
		// 15, and a final lower returns to 10.
		int[] seeks = { R.id.voicebar_speed_lower, R.id.voicebar_speed_faster, R.id.voicebar_speed_faster,
				R.id.voicebar_speed_faster, R.id.voicebar_speed_faster, R.id.voicebar_speed_lower };
		int[] seconds = { 0, 5, 10, 15, 15, 10 };
		for (int i = 0; i < seeks.length; i++) {
			click(s, seeks[i]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(seconds[i], player.getCurrentPosition() / 1000);
		}
		// At 10 of 20 seconds the label reads 00:10/00:20 and the seek bar shows 50.
		waitText(s, R.id.voicebar_time_txt, "00:10/00:20");
		assertEquals(50, ((SeekBar) s.findViewById(R.id.voicebar_seekbar)).getProgress());
		// A second click on the same button pauses and switches the drawable back to play.
		play.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.bt_detail_play, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	@Test
	public void guideMapShowsPinsPopupAndOpensSpot() {
		GXTourDetailActivity d = loaded(true);
		// The voice download must finish before the guide map opens, so the test waits for the
		// completion label.
		click(d, R.id.tour_bottom_voice_textview);
		waitVisible(d.findViewById(R.id.tour_bottom_voice_complete_textview));
		click(d, R.id.title_right_layout);
		GXGuideMapActivity g = open(GXGuideMapActivity.class, started(d, GXGuideMapActivity.class));
		assertEquals("青秀山风景区", text(g, R.id.title_title));
		RelativeLayout root = (RelativeLayout) g.findViewById(R.id.rootLayout);
		MapWidget map = (MapWidget) root.getChildAt(0);
		float scale = map.getScale();
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		// Drags so that map point (240, 120), at the current scale, lands under the view centre:
		// the move equals the gap between that point's screen position and the centre. With scale
		// 1, no scroll and a 480-wide view, x is 240 and the horizontal offset is 240 - 0 - 240 =
		// 0.
		touch(map, MotionEvent.ACTION_MOVE, x - (240 * scale - map.getScrollX() - x), y - (120 * scale - map.getScrollY() - y));
		touch(map, MotionEvent.ACTION_UP, 0, 0);
		// Tapping the centre now hits the pin, which adds the popup as the last child of the root
		// layout, above the tapped point.
		tap(map, x, y);
		TextView popup = (TextView) root.getChildAt(root.getChildCount() - 1);
		assertEquals("龙象塔", popup.getText().toString());
		assertTrue(((RelativeLayout.LayoutParams) popup.getLayoutParams()).topMargin + popup.getMeasuredHeight() < y);
		// A tap near the corner, away from any pin, must detach the popup.
		tap(map, 2, 2);
		assertNull(popup.getParent());
		tap(map, x, y);
		popup.performClick();
		assertEquals("1001", ((ScenerySpot) started(g, GXSceneryDetailActivity.class).getSerializableExtra("ScenerySpotObject"))
				.getId());
	}

	@Test
	public void spotDetailAndGuideMapSurviveRecreationAndLeavingBeforeReply() throws Exception {
		// Opens a spot whose request is held: the replacement ProxySelector blocks every
		// connection's proxy lookup until the latch opens. The screen is set up and destroyed
		// while the reply is pending, and the finally block restores the default selector and
		// opens the latch even if setup fails, so later requests are not left blocked.
		GXTourDetailActivity d = loaded(false);
		((AdapterView<?>) d.findViewById(R.id.tour_detail_gridview)).performItemClick(null, 0, 0);
		Intent spot = started(d, GXSceneryDetailActivity.class);
		final CountDownLatch reply = new CountDownLatch(1);
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				try {
					reply.await();
				} catch (InterruptedException e) {
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			Robolectric.buildActivity(GXSceneryDetailActivity.class, spot).setup().pause().stop().destroy();
		} finally {
			ProxySelector.setDefault(direct);
			reply.countDown();
		}
		// About half a second of idling (25 rounds of 20 ms) lets the late reply reach the
		// destroyed screen, where any crash would show.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A fresh screen built from the same intent, and a guide map built from the cached
		// scenic_1 object, must both keep their titles through recreate().
		ActivityController<GXSceneryDetailActivity> s = Robolectric.buildActivity(GXSceneryDetailActivity.class, spot).setup();
		assertEquals("龙象塔", text(s.recreate().get(), R.id.title_title));
		Intent guide = new Intent(d, GXGuideMapActivity.class).putExtra("SceneryObject", (Serializable) cached("scenic_1"));
		assertEquals("青秀山风景区", text(Robolectric.buildActivity(GXGuideMapActivity.class, guide).setup().recreate().get(),
				R.id.title_title));
	}

	/** Robolectric's player shadow, set to ASSERT, fails any call Android refuses in the player's state, on any thread. */
	@Test
	public void leavingTheSpotScreenOrStoppingThePlayerEndsItsTimer() throws Exception {
		final List<Throwable> errors = new ArrayList<Throwable>();
		// Snapshot of live threads, so timer() picks out only a Timer thread started afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ScenerySpot spot = new Gson().fromJson("{id:'1001',name:'龙象塔'}", ScenerySpot.class);
		ActivityController<GXSceneryDetailActivity> s = Robolectric.buildActivity(GXSceneryDetailActivity.class,
				new Intent().putExtra("ScenerySpotObject", spot)).setup();
		final MediaPlayer voice = PLAYERS.get(PLAYERS.size() - 1);
		// Waiting until the screen's player has a data source means it has started loading its
		// voice, and with it its timer.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return shadowOf(voice).getDataSource() != null;
			}
		});
		Thread left = timer(before, errors);
		// Taken again after the first timer is found, so the second lookup returns the
		// CustomMediaPlayer's own timer thread.
		before = Thread.getAllStackTraces().keySet();
		CustomMediaPlayer player = new CustomMediaPlayer(s.get(), new SeekBar(s.get()), new Handler());
		Thread stopped = timer(before, errors);
		// ASSERT is switched on only after setup, so from here on any call the player refuses in
		// its current state throws on whatever thread made it, and for the timer threads the
		// handler from timer() records it.
		for (MediaPlayer p : PLAYERS) {
			shadowOf(p).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		}
		s.pause().stop().destroy();
		player.stop();
		// Each timer thread gets up to 3 seconds to end after the screen is destroyed and the
		// player is stopped.
		for (Thread t : new Thread[] { left, stopped }) {
			t.join(3000);
			assertFalse(t.isAlive());
		}
		// Comparing against an empty list puts any collected errors into the failure message.
		assertEquals(new ArrayList<Throwable>(), errors);
	}

	/** Offline, a voice not cached yet fails to open, as a missing file does on a device. */
	@Test
	public void offlineWithoutTheCachedVoiceThePlayerTellsItsCaller() {
		GXApplication app = (GXApplication) RuntimeEnvironment.getApplication();
		// With no active network, and the cached voice path registered to throw
		// FileNotFoundException, playUrl must fall back to that local file and report exactly one
		// MEDIA_PLAY_INIT to its handler.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowMediaPlayer.addException(DataSource.toDataSource(app.getVoicePath() + "/voice_offline.wav"),
				new FileNotFoundException());
		final List<Integer> heard = new ArrayList<Integer>();
		CustomMediaPlayer player = new CustomMediaPlayer(app, new SeekBar(app), new Handler() {
			public void handleMessage(Message msg) {
				heard.add(msg.what);
			}
		});
		player.playUrl(TourDetailTest.sBase + "/files/voice_offline.wav");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(CustomMediaPlayer.MEDIA_PLAY_INIT), heard);
		player.destroy();
	}

	/**
	 * Returns the first newly started thread with java.util.Timer's default "Timer-" name and
	 * installs a handler that collects its uncaught errors; it fails if no such thread exists.
	 */
	private static Thread timer(Set<Thread> before, final List<Throwable> errors) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable e) {
						errors.add(e);
					}
				});
				return t;
			}
		}
		throw new AssertionError("no player timer");
	}

	private static void tap(View v, float x, float y) {
		// A tap is a down event followed by an up event at the same point.
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0, and the event is dispatched directly to
		// the view without going through the window.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void waitText(final Activity a, final int id, final String expected) {
		// Polls because the text is set after a reply arrives on another thread.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return expected.equals(text(a, id));
			}
		});
	}
}
