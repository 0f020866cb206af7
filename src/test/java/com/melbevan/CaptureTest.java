/*
 * Robolectric tests of the sound-capture flow. Home menu row 4 opens GXCaptureActivity, and that
 * screen starts IGSounCodecHelper decoding microphone audio. listen replaces the microphone with a
 * constant-level source and must be called before decoding starts. sendCode injects a decoded code
 * through the handler the screen gave the helper. next then follows the activity started from the
 * capture screen, and history reads the "HistoryScenerySpotPayload" cache. decoding scans every
 * thread's stack for helper frames. Each test that starts capture ends by destroying the screen
 * and calling awaitDecodingStopped, so that no decoder thread carries over into the next test.
 */
package com.melbevan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbevan.adapter.ViewSpotAdapter;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.HistoryScenerySpotPayload;
import com.melbevan.model.ScenerySpot;
import com.ralrazo.sound.IGSounCodecHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/**
	 * Written by the source provider and read by the test thread, so it is volatile to make the
	 * write visible across threads.
	 */
	private static volatile AudioRecord sMic;

	@Before
	public void setUp() {
		TestEnv.startServer();
	}

	@Test
	public void homeMenuRow4OpensCaptureWhichRecordsAndOpensTheHeardSpot() throws Exception {
		// Silent input, so the codes that arrive are the ones sendCode injects.
		listen((short) 0);
		ActivityController<GXCaptureActivity> capture = openCaptureFromHome();
		assertTrue(decoding());
		// Code 1001 must resolve to 龙象塔, open its detail and be saved in history under the key
		// "1001".
		sendCode(1001);
		Intent detail = next(capture.get());
		assertEquals(GXSceneryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("龙象塔", ((ScenerySpot) detail.getSerializableExtra("ScenerySpotObject")).getName());
		assertEquals("龙象塔", history(capture.get()).get("1001").getName());
		Activity screen = Robolectric.buildActivity(GXSceneryDetailActivity.class, detail).setup().get();
		assertEquals("龙象塔", ((TextView) screen.findViewById(R.id.title_title)).getText().toString());
		capture.get().findViewById(R.id.title_right_layout).performClick();
		assertEquals(GXViewSpotActivity.class.getName(), next(capture.get()).getComponent().getClassName());
		// Destroying the screen stops decoding; waiting for the thread to end keeps it from making
		// decoding() true in a later test.
		capture.pause().stop().destroy();
		awaitDecodingStopped();
	}

	@Test
	public void captureIgnoresCodesWhilePausedUnknownSpotsAndRepliesAfterLeaving() throws Exception {
		listen((short) 0);
		ActivityController<GXCaptureActivity> capture = openCaptureFromHome();
		final TextView status = (TextView) capture.get().findViewById(R.id.capture_status);
		// While the screen is paused, code 1002 must be ignored: after the looper runs, the status
		// still shows the listening text.
		capture.pause();
		sendCode(1002);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在聆听…", status.getText().toString());
		capture.resume();
		// An unknown code changes the status to the "未找到景点" message instead of opening a screen.
		sendCode(9999);
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return status.getText().toString().startsWith("未找到景点");
			}
		});
		// Code 1003 is delivered and its lookup started, then the screen is paused at once. The
		// reply that comes back after leaving must start nothing and save nothing.
		sendCode(1003);
		shadowOf(Looper.getMainLooper()).idle();
		capture.pause();
		// mLooking is read by reflection, and the test waits for it to turn false so that the late
		// reply has surely been handled before the assertions.
		final Field looking = GXCaptureActivity.class.getDeclaredField("mLooking");
		looking.setAccessible(true);
		final GXCaptureActivity screen = capture.get();
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				try {
					return !looking.getBoolean(screen);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		});
		assertNull(shadowOf(capture.get()).getNextStartedActivity());
		assertNull(ResponseCache.getDataObject(capture.get(), Constants.SHAREDPREFERENCES_CACHE,
				"HistoryScenerySpotPayload", null));
		capture.stop().destroy();
		awaitDecodingStopped();
	}

	@Test
	public void scannedSpotsListOpensARowAndClears() throws Exception {
		listen((short) 0);
		ActivityController<GXCaptureActivity> capture = openCaptureFromHome();
		// Each code opens a detail screen. next consumes that intent, so the next call after the
		// title click sees only the scanned-spots screen.
		for (int code : new int[] { 1001, 1002 }) {
			sendCode(code);
			next(capture.get());
		}
		capture.get().findViewById(R.id.title_right_layout).performClick();
		Intent intent = next(capture.get());
		capture.pause().stop().destroy();
		awaitDecodingStopped();
		GXViewSpotActivity spots = Robolectric.buildActivity(GXViewSpotActivity.class, intent).setup().get();
		ListView list = (ListView) spots.findViewById(R.id.viewspot_listview);
		ListAdapter rows = list.getAdapter();
		List<String> names = new ArrayList<String>();
		// Positions 1 and 2 hold the two scanned spots. They are compared as a set because the
		// order of the rows is not fixed.
		for (int i = 1; i <= 2; i++) {
			names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.route_item_title)).getText().toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("龙象塔", "苏铁园")), new HashSet<String>(names));
		// A click on position 2 must open the detail of the name read from that same row,
		// names.get(1).
		list.performItemClick(rows.getView(2, null, list), 2, 2);
		Intent detail = shadowOf(spots).getNextStartedActivity();
		assertEquals(GXSceneryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(names.get(1), ((ScenerySpot) detail.getSerializableExtra("ScenerySpotObject")).getName());
		// Clearing hides the list and shows the empty view. A new screen built from the same
		// intent must also be empty, so the clear is saved and not just shown.
		spots.findViewById(R.id.title_right_layout).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(spots.findViewById(R.id.noresult).isShown());
		GXViewSpotActivity again = Robolectric.buildActivity(GXViewSpotActivity.class, intent).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.viewspot_listview).getVisibility());
		assertEquals("咦，空空如也，您还没有扫描过任何景点哦！",
				((TextView) again.findViewById(R.id.noresult)).getText().toString());
	}

	@Test
	public void decoderStandInMeasuresTheMicrophonePowerAndFindsNoCode() throws Exception {
		// The expected power 0.0625 equals (8192 / 32768) squared, the constant sample level as a
		// fraction of 16-bit full scale, squared.
		listen((short) 8192);
		final List<Message> found = new ArrayList<Message>();
		final IGSounCodecHelper helper = IGSounCodecHelper.getInstance();
		helper.StartDecode(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The Message is copied because Android recycles the original after handleMessage
				// returns.
				found.add(Message.obtain(msg));
			}
		});
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				// The value is a floating-point result, so it is compared within a tolerance.
				return Math.abs(helper.decoder.CurrentPower() - 0.0625) < 1e-9;
			}
		});
		helper.Stop();
		awaitDecodingStopped();
		// After Stop, the AudioRecord the decoder used must be released, which leaves it
		// uninitialised.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, sMic.getState());
		assertEquals("", helper.ReadResult());
		assertTrue(found.isEmpty());
	}

	@Test
	public void scannedSpotRowReusedForASpotWithoutImagesShowsThePlaceholder() {
		// Gson reads this lenient JSON with unquoted keys and single quotes. Only the first spot
		// has an image, served by the test server.
		ScenerySpot[] spots = new Gson().fromJson("[{name:'龙象塔',introBitmap:['" + TestEnv.startServer()
				+ "/files/pic_2.png']},{name:'苏铁园'}]", ScenerySpot[].class);
		ViewSpotAdapter adapter = new ViewSpotAdapter(RuntimeEnvironment.getApplication());
		adapter.setData(new ArrayList<ScenerySpot>(Arrays.asList(spots)));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, list);
		final ImageView image = (ImageView) row.findViewById(R.id.route_item_img);
		// The first bind shows the placeholder until the downloaded image replaces it.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.empty_photo;
			}
		});
		// Rebinding the same row to a spot with no images must put the placeholder back rather
		// than keep the earlier bitmap.
		adapter.getView(1, row, list);
		assertEquals(R.drawable.empty_photo, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static ActivityController<GXCaptureActivity> openCaptureFromHome() {
		// The path runs splash, then home, then menu row 4, then capture, each screen built from
		// the intent the previous one started.
		Activity splash = Robolectric.buildActivity(GXSplashActivity.class).setup().get();
		splash.findViewById(R.id.splash_img).performClick();
		GXHomeActivity home = Robolectric.buildActivity(GXHomeActivity.class, next(splash)).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.menu_listview);
		// getView builds a fresh row for position 4, so its label can be checked before the item
		// click.
		View row = menu.getAdapter().getView(4, null, menu);
		assertTrue(texts(row).contains("看景拍照"));
		menu.performItemClick(row, 4, 4);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(GXCaptureActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GXCaptureActivity.class, intent).setup();
	}

	private static String texts(View view) {
		// Text views return their text and groups join their children's texts with '|'. Other
		// views give an empty string.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				b.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
			}
		}
		return b.toString();
	}

	/** The microphone: each read gives samples of one level, a little paced. */
	private static void listen(final short level) {
		// The provider records each new AudioRecord in sMic. The 2 ms sleep keeps the decoder's
		// read loop from spinning, and an interrupt returns 0 samples read.
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				sMic = record;
				return new ShadowAudioRecord.AudioRecordSource() {
					@Override
					public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
						Arrays.fill(data, offset, offset + size, level);
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							return 0;
						}
						return size;
					}
				};
			}
		});
	}

	/** Sends a found code to the handler the screen gave the decoder, as the decoder would. */
	private static void sendCode(int code) throws Exception {
		// Reflection reaches the private field. FINDDATA_MSG with the code in arg1 is the message
		// the screen reacts to. The message is queued rather than handled inline, so callers idle
		// the looper or wait to see its effect.
		Field field = IGSounCodecHelper.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(IGSounCodecHelper.getInstance());
		Message msg = new Message();
		msg.what = IGSounCodecHelper.FINDDATA_MSG;
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	private static Intent next(final Activity activity) {
		final Intent[] next = new Intent[1];
		// The detail starts only after an asynchronous lookup, so the started intent is polled for
		// and kept in a one-slot array.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private static Map<String, ScenerySpot> history(Activity activity) {
		// The map is keyed by the code as a string, such as "1001".
		return ((HistoryScenerySpotPayload) ResponseCache.getDataObject(activity, Constants.SHAREDPREFERENCES_CACHE,
				"HistoryScenerySpotPayload", null)).getSceneryDetail();
	}

	private static boolean decoding() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// startsWith also matches nested classes of the helper, whose names extend the
				// outer class name with '$'.
				if (frame.getClassName().startsWith(IGSounCodecHelper.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static void awaitDecodingStopped() {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return !decoding();
			}
		});
	}
}
