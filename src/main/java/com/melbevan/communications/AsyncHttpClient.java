/*
 * post wraps its arguments in a Request, records it in this client's list and submits it to a
 * static pool shared by every client. The worker thread sends the params as a UTF-8 form body,
 * reads the reply as UTF-8 text and posts the status, body and any error to the main looper. There
 * the request leaves the list and, unless cancelled, the handler gets onSuccess for a 2xx reply or
 * onFailure otherwise. cancelRequests works through the mCancelled flag, which is checked on the
 * main thread.
 */
package com.melbevan.communications;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melbevan.utilities.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 异步 HTTP 请求：在线程池中以表单 POST 请求，结果在主线程回调
 */
public class AsyncHttpClient {

	private static final String TAG = "AsyncHttpClient";
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * Three threads are shared by all clients, so a fourth request waits in the queue; daemon
	 * threads do not keep the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Touched from the calling thread and the main thread, so every access locks on the list
	 * itself.
	 */
	private final List<Request> mRequests = new ArrayList<Request>();

	public AsyncHttpClient() {
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		LogTool.d(TAG, "post " + url + " " + params);
		Request request = new Request(context, url, params, responseHandler);
		synchronized (mRequests) {
			mRequests.add(request);
			// Submitted under the same lock that cancelRequests takes, so mFuture is always set
			// before cancelRequests can see the request.
			request.mFuture = sExecutor.submit(request);
		}
	}

	/** 取消该 context 的请求，之后不再回调 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		synchronized (mRequests) {
			Iterator<Request> it = mRequests.iterator();
			while (it.hasNext()) {
				Request request = it.next();
				// Matches by object identity, so only requests posted with this very context are
				// cancelled.
				if (request.mContext == context) {
					request.mCancelled = true;
					// A request still queued never runs; one already running finishes its IO, and
					// the flag set above drops its delivery.
					request.mFuture.cancel(mayInterruptIfRunning);
					it.remove();
				}
			}
		}
	}

	private static String readBody(InputStream in) throws IOException {
		// getErrorStream may return null, which gives a null body.
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the server declares; the finally closes the stream
			// even when a read fails.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private class Request implements Runnable {
		private final Context mContext;
		private final String mUrl;
		private final RequestParams mParams;
		private final AsyncHttpResponseHandler mResponseHandler;
		/**
		 * Bound explicitly to the main looper, so callbacks run on the main thread whichever
		 * thread called post.
		 */
		private final Handler mMainHandler = new Handler(Looper.getMainLooper());
		/**
		 * volatile because it is written while cancelRequests holds the lock and read on the main
		 * thread inside deliver.
		 */
		private volatile boolean mCancelled;
		private Future<?> mFuture;

		Request(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
			mContext = context;
			mUrl = url;
			mParams = params;
			mResponseHandler = responseHandler;
		}

		public void run() {
			int status = 0;
			String body = null;
			Throwable error = null;
			HttpURLConnection conn = null;
			try {
				// Null params still send a POST, with an empty body of length 0.
				byte[] form = (mParams == null ? "" : mParams.getParamString()).getBytes("UTF-8");
				conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// A fixed length sends a Content-Length header instead of a chunked body.
				conn.setFixedLengthStreamingMode(form.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(form);
				} finally {
					out.close();
				}
				status = conn.getResponseCode();
				// Integer division keeps 200 to 299 as success: 204 succeeds, while 304 or 404
				// fail and carry the error stream's body.
				if (status / 100 == 2) {
					body = readBody(conn.getInputStream());
				} else {
					body = readBody(conn.getErrorStream());
					error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
				}
			} catch (Exception e) {
				// A timeout, a malformed URL or a failed write also ends up here; if no response
				// was read, the status stays 0.
				error = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (error != null) {
				LogTool.w(TAG, "post " + mUrl + " failed", error);
			}
			// Runs on every path, so each request always leaves the list and gets at most one
			// callback.
			deliver(status, body, error);
		}

		private void deliver(final int status, final String body, final Throwable error) {
			mMainHandler.post(new Runnable() {

				public void run() {
					synchronized (mRequests) {
						// A cancelled request was already removed, so this remove does nothing for
						// it.
						mRequests.remove(Request.this);
					}
					// A null handler is allowed: the request runs and its result is dropped.
					if (mCancelled || mResponseHandler == null) {
						return;
					}
					if (error == null) {
						mResponseHandler.onSuccess(status, body);
					} else {
						mResponseHandler.onFailure(error, body);
					}
				}
			});
		}
	}
}
