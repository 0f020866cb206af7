/*
 * Tests the communications layer against the shared backend replacement: ResponseCache save, read
 * and delete; AsyncHttpClient success, failure and cancellation; and DownLoadClient progress
 * reports and unzipping. Replies come back through the main looper, so tests wait with
 * TestEnv.waitFor. Answer records whichever callback fires and is itself the wait condition.
 * download() records every handler message together with the client's sizes at that moment.
 */
package com.melbevan.communications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melbevan.TestEnv;
import com.melbevan.constant.Constants;
import com.melbevan.model.LoadConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunicationsTest {

	@BeforeClass
	public static void server() {
		TestEnv.startServer();
	}

	@Test
	public void responseCacheRoundTripAndMiss() {
		Context c = RuntimeEnvironment.getApplication();
		LoadConfig config = new LoadConfig();
		config.setVersion("7");
		ResponseCache.saveData(c, "cache_a", "LoadConfig", config);
		assertEquals("7", ((LoadConfig) ResponseCache.getDataObject(c, "cache_a", "LoadConfig", null)).getVersion());
		// Another cache name misses and returns the supplied default instead of null.
		assertEquals("none", ResponseCache.getDataObject(c, "cache_b", "LoadConfig", "none"));
		ResponseCache.delData(c, "cache_a", "LoadConfig");
		assertNull(ResponseCache.getDataObject(c, "cache_a", "LoadConfig", null));
	}

	@Test
	public void asyncHttpClientDeliversSuccess() {
		Answer a = post(new AsyncHttpClient(), Constants.CONFIG);
		TestEnv.waitFor(a);
		assertEquals(200, a.mStatus);
		assertNull(a.mError);
		assertTrue(a.mContent.contains("\"state\":\"Successful\""));
	}

	@Test
	public void asyncHttpClientDeliversFailures() throws Exception {
		// Binding port 0 and closing the socket yields a free port with nothing listening on it,
		// so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Answer closed = post(new AsyncHttpClient(), "http://127.0.0.1:" + port + "/x");
		Answer unknown = post(new AsyncHttpClient(), TestEnv.startServer() + "/service/index/none");
		TestEnv.waitFor(closed);
		TestEnv.waitFor(unknown);
		assertNotNull(closed.mError);
		// A refused connection fails with no body, while the unknown path fails but still carries
		// a body containing Failed.
		assertNull(closed.mContent);
		assertNotNull(unknown.mError);
		assertTrue(unknown.mContent.contains("Failed"));
	}

	@Test
	public void asyncHttpClientDropsAnswerAfterCancel() {
		// Polls until the client's reply is queued on the main looper but not yet run, then
		// cancels with interruption allowed. Idling afterwards must not reach Answer, so a reply
		// that was already posted is dropped.
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		looper.idle();
		AsyncHttpClient client = new AsyncHttpClient();
		Answer a = post(client, Constants.CONFIG);
		// At most 100 polls of up to 100 ms each, about 10 s, waiting for something to be queued.
		for (int i = 0; i < 100 && looper.isIdle(); i++) {
			looper.poll(100);
		}
		assertFalse(looper.isIdle());
		client.cancelRequests(RuntimeEnvironment.getApplication(), true);
		looper.idle();
		assertFalse(a.met());
	}

	@Test
	public void downLoadClientReportsProgressAndUnpacksZip() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "maps");
		// A stale file in map_1 must be gone after unpacking, so the folder is replaced rather
		// than merged into.
		new File(dir, "map_1").mkdirs();
		new File(dir, "map_1/old.png").createNewFile();
		List<long[]> log = download("map_1.zip", dir);
		assertEquals(Constants.DOWNLOAD_FINISHED, log.get(log.size() - 1)[0]);
		long[] first = log.get(0);
		// The last message is FINISHED, so the one before it is the final DOING. It must report
		// downloaded*100/total = 100.
		long[] last = log.get(log.size() - 2);
		assertEquals(Constants.DOWNLOAD_DOING, first[0]);
		// The first progress message already knows the total size: 301 bytes for the map_1.zip the
		// backend serves.
		assertEquals(301, first[2]);
		assertEquals(Constants.DOWNLOAD_DOING, last[0]);
		assertEquals(100, last[1] * 100 / last[2]);
		assertTrue(new File(dir, "map_1.zip").isFile());
		assertTrue(new File(dir, "map_1/map_1.png").length() > 0);
		assertFalse(new File(dir, "map_1/old.png").exists());
		assertFalse(new File(dir, "map_1.tmp").exists());
	}

	@Test
	public void downLoadClientReportsErrorOnMissingFile() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "maps");
		List<long[]> log = download("none.zip", dir);
		// A missing file gives exactly one ERROR message and no progress, and leaves neither the
		// zip nor a temp file behind.
		assertEquals(1, log.size());
		assertEquals(Constants.DOWNLOAD_ERROR, log.get(0)[0]);
		assertFalse(new File(dir, "none.zip").exists());
		assertFalse(new File(dir, "none.zip.tmp").exists());
	}

	private static List<long[]> download(String name, File dir) {
		final List<long[]> log = Collections.synchronizedList(new ArrayList<long[]>());
		// The one-element array lets the anonymous Handler read the client, which is only created
		// after the handler.
		final DownLoadClient[] client = new DownLoadClient[1];
		// sendMessage and its delayed variants all end in sendMessageAtTime. Overriding it records
		// each message without queuing it, so entries are added on the download thread; hence the
		// synchronized list.
		client[0] = new DownLoadClient(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				log.add(new long[] { msg.what, client[0].getDownLoadSize(), client[0].getFileSize() });
				return true;
			}
		});
		client[0].startDownLoad(TestEnv.startServer() + "/files/" + name, dir.getPath(), name);
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean met() {
				// isEmpty followed by get must not interleave with adds from the download thread,
				// so both run under the list's own lock.
				synchronized (log) {
					return !log.isEmpty() && log.get(log.size() - 1)[0] != Constants.DOWNLOAD_DOING;
				}
			}
		});
		return log;
	}

	private static Answer post(AsyncHttpClient client, String url) {
		Answer a = new Answer();
		client.post(RuntimeEnvironment.getApplication(), url, RequestParamsHelper.getConfigParams("1234", "1.0"), a);
		return a;
	}

	/**
	 * Either callback sets mDone, so met() turns true after a success or a failure. The callbacks
	 * store status, body and error for the assertions.
	 */
	private static class Answer extends AsyncHttpResponseHandler implements TestEnv.Condition {
		int mStatus;
		String mContent;
		Throwable mError;
		boolean mDone;

		public void onSuccess(int statusCode, String content) {
			mStatus = statusCode;
			mContent = content;
			mDone = true;
		}

		public void onFailure(Throwable error, String content) {
			mError = error;
			mContent = content;
			mDone = true;
		}

		public boolean met() {
			return mDone;
		}
	}
}
