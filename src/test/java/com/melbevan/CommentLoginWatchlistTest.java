/*
 * Robolectric tests of sign-in, comments and favourites. open builds whatever activity an intent
 * names, starting the test server first. next polls for the next started screen, and toast polls
 * until the latest toast shows a given text. The "sharesdk.nickname" system property steers
 * sign-in: without it sign-in fails, and with it the given name is cached as UserInfo. reset
 * clears that property and restores the proxy selector after every test, so one test's login or
 * network setting never leaks into the next.
 */
package com.melbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.model.Comment;
import com.melbevan.model.HistorySceneryPayload;
import com.melbevan.model.SceneryDetail;
import com.melbevan.model.UserInfo;
import com.melbevan.utilities.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentLoginWatchlistTest {

	/**
	 * The default selector is captured when the class loads, so reset can restore it after a test
	 * that routes traffic through a dead proxy.
	 */
	private static final ProxySelector PROXIES = ProxySelector.getDefault();

	@After
	public void reset() {
		System.clearProperty("sharesdk.nickname");
		ProxySelector.setDefault(PROXIES);
	}

	private static Activity open(Intent intent) throws Exception {
		TestEnv.startServer();
		// Taking the class from the intent's component lets a test open exactly the screen the app
		// asked for.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static Activity open(Class<?> screen, String key, Serializable value) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value));
	}

	private static Intent next(final Activity from) {
		final Intent[] next = new Intent[1];
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				// The intent is stored as soon as it is found, because getNextStartedActivity
				// removes it from the queue.
				return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	private static void toast(final String text) {
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static Object cached(String key) {
		return ResponseCache.getDataObject(RuntimeEnvironment.getApplication(), Constants.SHAREDPREFERENCES_CACHE, key, null);
	}

	private static Activity scenery(String id, String name) throws Exception {
		SceneryDetail detail = new SceneryDetail();
		detail.setId(id);
		detail.setName(name);
		return open(GXTourDetailActivity.class, "SceneryDetail", detail);
	}

	private static View row(Activity a, int list, int position, int id) {
		// The list is given 20 ms of looper time to lay out first. getChildAt counts only visible
		// rows, so position 1 with first visible position 0 gives child 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		ListView view = (ListView) a.findViewById(list);
		return view.getChildAt(position - view.getFirstVisiblePosition()).findViewById(id);
	}

	private static Comment first(Activity comments) {
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		// Position 1 is taken as the newest comment. With two rows or fewer there is none, and
		// null is returned.
		return list.getCount() > 2 ? (Comment) list.getItemAtPosition(1) : null;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void send(Activity comments, String text) {
		((EditText) comments.findViewById(R.id.comment_et)).setText(text);
		comments.findViewById(R.id.comment_send).performClick();
	}

	@Test
	public void signInWithQQOrWeiboCachesUserAndOpensComments() throws Exception {
		Activity detail = scenery("scenic_1", "青秀山风景区");
		detail.findViewById(R.id.tour_detail_pinglun).performClick();
		Intent login = next(detail);
		Activity screen = open(login);
		// The first QQ tap has no nickname set, so it must fail: a failure toast, the screen stays
		// open and no user is cached.
		screen.findViewById(R.id.login_qq).performClick();
		toast("登录失败！");
		assertFalse(screen.isFinishing());
		assertNull(cached("UserInfo"));
		System.setProperty("sharesdk.nickname", "小王");
		screen.findViewById(R.id.login_qq).performClick();
		toast("登录成功！");
		assertTrue(screen.isFinishing());
		assertEquals("小王", ((UserInfo) cached("UserInfo")).getNikeName());
		// Even with a cancelled result, the detail screen must go on to comments, because a user
		// is now cached.
		shadowOf(detail).receiveResult(login, Activity.RESULT_CANCELED, null);
		Intent comments = next(detail);
		assertEquals(GXCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("scenic_1", comments.getStringExtra("id"));
		System.setProperty("sharesdk.nickname", "阿花");
		// A second sign-in through Sina replaces the cached user with the new name.
		open(new Intent(detail, GXLoginActivity.class)).findViewById(R.id.login_sina).performClick();
		toast("登录成功！");
		assertEquals("阿花", ((UserInfo) cached("UserInfo")).getNikeName());
	}

	@Test
	public void commentShowsAtOnceIsPostedAndListedOnRefresh() throws Exception {
		UserInfo user = new UserInfo();
		user.setNikeName("小王");
		// Caching a user beforehand lets the comment button open comments directly, without a
		// login screen.
		ResponseCache.saveData(RuntimeEnvironment.getApplication(), Constants.SHAREDPREFERENCES_CACHE, "UserInfo", user);
		Activity detail = scenery("scenic_1", "青秀山风景区");
		detail.findViewById(R.id.tour_detail_pinglun).performClick();
		final Activity comments = open(next(detail));
		// The comment list has loaded once the "CommentPayload" cache entry appears.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				return cached("CommentPayload") != null;
			}
		});
		final ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		int count = list.getCount();
		// Empty text is refused with a toast, and no row is added.
		send(comments, "");
		toast("请输入内容！");
		assertEquals(count, list.getCount());
		// The nanoTime suffix makes the text unique, so only this post can match after a refresh.
		final String text = "山清水秀" + System.nanoTime();
		send(comments, text);
		// The new comment is listed locally at once, with this device's id, before the server
		// answers.
		final Comment mine = first(comments);
		assertEquals(text, mine.getContent());
		assertEquals(Utils.getUUID(comments), mine.getDeviceId());
		assertEquals("小王", text(row(comments, R.id.comment_listview, 1, R.id.item_comment_user)));
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				Comment c = first(comments);
				// The identity check separates the local row from the refreshed one: a new object
				// with the same text means the server listed the post. Until then, each poll
				// triggers another refresh.
				if (c != mine && text.equals(c.getContent())) {
					return true;
				}
				((XListView) list).startRefresh();
				return false;
			}
		});
	}

	@Test
	public void refusedOrFailedPostToasts() throws Exception {
		// For "scenic_x" the post is refused, but the row is already listed under the default name
		// 游客 because no user is cached.
		Activity comments = open(GXCommentActivity.class, "id", "scenic_x");
		send(comments, "好玩");
		assertEquals("游客", text(row(comments, R.id.comment_listview, 1, R.id.item_comment_user)));
		toast("请求异常！");
		comments = open(GXCommentActivity.class, "id", "scenic_1");
		// Every request goes through port 1 on localhost, where the test expects no listener, so
		// posting fails with a network error toast.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		send(comments, "好玩");
		toast("网络异常！");
	}

	@Test
	public void favouritesEditDeleteEmptyAndOpen() throws Exception {
		scenery("scenic_1", "青秀山风景区").findViewById(R.id.tour_detail_shoucang).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		scenery("scenic_2", "南湖公园").findViewById(R.id.tour_detail_shoucang).performClick();
		Activity watch = open(new Intent(RuntimeEnvironment.getApplication(), GXWatchlistActivity.class));
		ListView list = (ListView) watch.findViewById(R.id.tour_listview);
		// With two favourites saved the list counts 4 rows, and 3 after one delete, so it always
		// holds two rows besides the favourites.
		assertEquals(4, list.getCount());
		String name = text(row(watch, R.id.tour_listview, 1, R.id.tour_item_name));
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(watch).getNextStartedActivity();
		assertEquals(GXTourDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(name, ((SceneryDetail) open.getSerializableExtra("SceneryDetail")).getName());
		assertEquals("编辑", text(watch.findViewById(R.id.title_right_txt)));
		assertEquals(View.GONE, row(watch, R.id.tour_listview, 1, R.id.tour_delete).getVisibility());
		// The right title toggles edit mode, switching its text between 编辑 and 完成 and showing each
		// row's delete button.
		watch.findViewById(R.id.title_right_layout).performClick();
		assertEquals("完成", text(watch.findViewById(R.id.title_right_txt)));
		View delete = row(watch, R.id.tour_listview, 1, R.id.tour_delete);
		assertTrue(delete.isShown());
		delete.performClick();
		HistorySceneryPayload saved = (HistorySceneryPayload) cached("WatchListPayload");
		// Row order is not fixed, so the id left after the delete is the one whose name was not in
		// row 1.
		assertEquals(Collections.singleton(name.equals("南湖公园") ? "scenic_1" : "scenic_2"), saved.getSceneryDetail().keySet());
		assertEquals(3, list.getCount());
		row(watch, R.id.tour_listview, 1, R.id.tour_delete).performClick();
		assertTrue(((HistorySceneryPayload) cached("WatchListPayload")).getSceneryDetail().isEmpty());
		// Deleting the last favourite hides the list and shows the empty view.
		assertTrue(watch.findViewById(R.id.noresult).isShown() && !list.isShown());
		watch.findViewById(R.id.title_right_layout).performClick();
		assertEquals("编辑", text(watch.findViewById(R.id.title_right_txt)));
	}
}
