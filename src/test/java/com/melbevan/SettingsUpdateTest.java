/*
 * Drives the settings, about, feedback and self-update screens under Robolectric against the
 * backend that TestEnv starts, checking preferences, deleted files, toasts, dialogs and started
 * intents. Most tests first call splash(), which taps through the splash screen and waits for it
 * to start its next activity, so that the LoadConfig it caches has the new-version flag set and
 * the update checks offer a download. Robolectric only records started activities and services, so
 * helpers read the next started intent from the shadow and build that component by hand.
 * checkNoUpdate instead writes a chosen LoadConfig straight into ResponseCache, which drives each
 * no-update branch without the network.
 */
package com.melbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbevan.app.GXApplication;
import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.model.LoadConfig;
import com.melbevan.services.DownloadService;
import com.melbevan.utilities.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateTest {

	/**
	 * Toast that both the settings rate row and the about screen's check button must show whenever
	 * checkNoUpdate's cached config offers no usable update.
	 */
	private static final String LATEST = "您使用的已经是最新版本!";
	/**
	 * Fetched fresh in setUp for each test, and cast to GXApplication where its voice and map
	 * cache paths are needed.
	 */
	private Application mApp;

	@Before
	public void setUp() {
		// The returned base URL is ignored here; updateDownloadFailureCancelsAndToasts calls
		// startServer again and uses its return value to build a download URL.
		TestEnv.startServer();
		mApp = RuntimeEnvironment.getApplication();
	}

	@Test
	public void settingsRowsSwitchAndClearCache() throws Exception {
		splash();
		// Position 7 of the home menu is expected to lead to settings, and the instanceof check
		// below proves it did.
		Activity home = Robolectric.buildActivity(GXHomeActivity.class, new Intent(mApp, GXHomeActivity.class)).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.menu_listview);
		menu.performItemClick(null, 7, 7);
		Activity settings = open(home);
		assertTrue(settings instanceof GXSettingsActivity);

		// The two reads use opposite defaults, so each one proves the value was really written:
		// false with default true after the first click, true with default false after the second.
		settings.findViewById(R.id.settings_switch).performClick();
		assertFalse(mApp.getSharedPreferences(Constants.SHAREDPREFERENCES, Context.MODE_PRIVATE).getBoolean("isNotification", true));
		settings.findViewById(R.id.settings_switch).performClick();
		assertTrue(mApp.getSharedPreferences(Constants.SHAREDPREFERENCES, Context.MODE_PRIVATE).getBoolean("isNotification", false));

		GXApplication app = (GXApplication) mApp;
		// The files only give the clear action something to delete; the map file sits one level
		// down in map_1 so the removal is shown to be recursive.
		File voice = new File(app.getVoicePath(), "v.wav");
		File map = new File(app.getMapPath() + "/map_1", "m.png");
		voice.getParentFile().mkdirs();
		map.getParentFile().mkdirs();
		assertTrue(voice.createNewFile() && map.createNewFile());
		settings.findViewById(R.id.settings_clear).performClick();
		// Clearing must remove the cache directories themselves, not just the files inside them.
		assertFalse(new File(app.getVoicePath()).exists());
		assertFalse(new File(app.getMapPath()).exists());
		assertEquals("缓存数据已清除！", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.settings_aboutus).performClick();
		// getNextStartedActivity consumes the recorded intent, so each assertion sees only the
		// intent from the click just before it.
		assertEquals(GXAboutUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.settings_yijian).performClick();
		assertEquals(GXAdviceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.settings_dafen).performClick();
		// The rate row runs the same version check as the about screen, and splash() cached a
		// config with the new-version flag set, so the update dialog appears.
		assertEquals("发现新版本，是否更新？", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void versionCheckAsksAndStartsDownload() {
		String apkUrl = splash().getApkUrl();
		// The cached URL must point at the local backend and name the test apk, because later
		// tests compare the download intent with it.
		assertTrue(apkUrl.startsWith("http://127.0.0.1:") && apkUrl.endsWith("gx_2.0.apk"));
		Activity about = start(GXAboutUsActivity.class);
		about.findViewById(R.id.check_version).performClick();
		// Cancel first: the dialog closes and no service starts. The second click must then raise
		// a fresh dialog, which is taken from ShadowAlertDialog again.
		button(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertNull(shadowOf(about).getNextStartedService());
		about.findViewById(R.id.check_version).performClick();
		AlertDialog dialog = dialog();
		assertEquals("发现新版本，是否更新？", shadowOf(dialog).getMessage().toString());
		button(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		// Only the positive button starts DownloadService, passing the cached apk URL in the "url"
		// extra.
		Intent service = shadowOf(about).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(apkUrl, service.getStringExtra("url"));
	}

	@Test
	public void versionCheckBranches() {
		// Starts from the bundled loadConfig.json and changes one field at a time: the file's own
		// flag with a URL set, then the flag set with no URL, then no cached config at all. All
		// three must give the up-to-date toast and no dialog.
		LoadConfig config = new Gson().fromJson(Utils.jsonParser(mApp, "loadConfig.json"), LoadConfig.class);
		config.setApkUrl("http://127.0.0.1/x.apk");
		checkNoUpdate(config);
		config.setNewAppVersionFlag(true);
		config.setApkUrl(null);
		checkNoUpdate(config);
		checkNoUpdate(null);
	}

	@Test
	public void aboutShowsVersionName() {
		splash();
		Activity about = start(GXAboutUsActivity.class);
		// The about screen puts a fixed prefix in front of the version name it reads.
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
	}

	@Test
	public void feedbackChecksThenThanks() {
		Activity advice = start(GXAdviceActivity.class);
		EditText content = (EditText) advice.findViewById(R.id.fankui_content);
		EditText email = (EditText) advice.findViewById(R.id.fankui_email);
		// Validation runs in a fixed order: empty content, then missing email, then a malformed
		// email, and each step's toast appears only once the earlier field passes.
		send(advice, "请输入您要反馈的内容");
		content.setText("希望增加更多景点");
		send(advice, "请输入您的邮箱");
		email.setText("user@example");
		send(advice, "请输入合法的邮箱");
		// A rejected email keeps the screen open; only the thank-you path finishes the activity.
		assertFalse(advice.isFinishing());
		email.setText("user@example.com");
		send(advice, "谢谢您的建议");
		assertTrue(advice.isFinishing());
	}

	@Test
	public void emailCheck() {
		// Accepted addresses may hold dots, hyphens, underscores and plus signs; rejected are a
		// missing @, a domain with no dot, a doubled @, a space, an empty local part, an empty
		// domain label and null.
		assertTrue(Utils.isValidEmail("a.b-c@mail.example.cn"));
		assertTrue(Utils.isValidEmail("x_y+1@qq.com"));
		assertFalse(Utils.isValidEmail("abc"));
		assertFalse(Utils.isValidEmail("a@b"));
		assertFalse(Utils.isValidEmail("a@@b.com"));
		assertFalse(Utils.isValidEmail("a b@c.com"));
		assertFalse(Utils.isValidEmail("@c.com"));
		assertFalse(Utils.isValidEmail("a@.com"));
		assertFalse(Utils.isValidEmail(null));
	}

	@Test
	public void updateDownloadNotifiesAndSavesApk() {
		String apkUrl = splash().getApkUrl();
		Activity settings = start(GXSettingsActivity.class);
		settings.findViewById(R.id.settings_dafen).performClick();
		button(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent service = shadowOf(settings).getNextStartedService();
		assertEquals(apkUrl, service.getStringExtra("url"));
		// The apk must not exist beforehand, so its length afterwards proves this download wrote
		// it.
		final File apk = new File(Environment.getExternalStorageDirectory(), "广西旅游.apk");
		assertFalse(apk.exists());
		final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The recorded service intent is run by hand, because Robolectric does not start services;
		// startCommand(0, 1) delivers it with no flags and start id 1.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// The download finishes off the main thread, so the test polls notification 110 until its
		// text reports completion.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				Notification n = shadowOf(nm).getNotification(110);
				return n != null && "下载完成!".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			}
		});
		assertEquals(126, apk.length());
		// The notification's content intent is a PendingIntent; its saved intent must open the
		// saved apk as a package archive.
		Intent install = shadowOf(shadowOf(nm).getNotification(110).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void updateDownloadFailureCancelsAndToasts() {
		final NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// This URL points at a file the backend does not serve, which drives the failure path.
		Intent service = new Intent(mApp, DownloadService.class).putExtra("url", TestEnv.startServer() + "/files/none.apk");
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return "下载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// On failure notification 110 must be gone and no partial apk may remain.
		assertNull(shadowOf(nm).getNotification(110));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "广西旅游.apk").exists());
	}

	/**
	 * Saves the given config, which may be null, under the "LoadConfig" key, then builds both
	 * screens that run the version check and clicks each one's check control. The toast shadow is
	 * reset before each click, so the assertion sees only that click's toast.
	 */
	private void checkNoUpdate(LoadConfig config) {
		ResponseCache.saveData(mApp, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", config);
		Activity[] screens = { start(GXSettingsActivity.class), start(GXAboutUsActivity.class) };
		int[] ids = { R.id.settings_dafen, R.id.check_version };
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			screens[i].findViewById(ids[i]).performClick();
			assertEquals(LATEST, ShadowToast.getTextOfLatestToast());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	private static void send(Activity advice, String toast) {
		((GXBaseActivity) advice).getRightView().performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the splash image and waits until the splash has started its next activity, which is
	 * never built here. By then the LoadConfig reply has been cached, and the assertion guarantees
	 * callers a config that offers an update.
	 */
	private LoadConfig splash() {
		Activity splash = Robolectric.buildActivity(GXSplashActivity.class, new Intent(mApp, GXSplashActivity.class)).setup().get();
		splash.findViewById(R.id.splash_img).performClick();
		next(splash);
		LoadConfig config = (LoadConfig) ResponseCache.getDataObject(mApp, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
		assertTrue(config.isNewAppVersionFlag());
		return config;
	}

	private Activity start(Class<? extends Activity> cls) {
		// setup() runs create, start, resume and visible, so the returned activity's views are
		// laid out and clickable.
		return Robolectric.buildActivity(cls, new Intent(mApp, cls)).setup().get();
	}

	/**
	 * Follows the next started intent by loading its component class by name;
	 * ClassNotFoundException becomes an AssertionError so the test fails instead of throwing a
	 * checked exception.
	 */
	private static Activity open(Activity from) {
		Intent next = next(from);
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Intent next(final Activity from) {
		// A one-element array lets the anonymous condition hand the intent back, and polling
		// continues while getNextStartedActivity still returns null.
		final Intent[] next = new Intent[1];
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private static AlertDialog dialog() {
		// The most recent AlertDialog; the assertion turns a missing dialog into a clear failure
		// instead of a later NullPointerException.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	private static void button(AlertDialog dialog, int which) {
		// The dialog must be showing before its button is pressed, and idling the main looper
		// afterwards runs the posted dismissal and service start before callers assert.
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
