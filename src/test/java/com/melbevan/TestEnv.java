/*
 * Keeps one BackendServer for the whole test run and lets tests poll a condition while running the
 * work that background replies post to the Robolectric main looper. startServer must run before
 * app code reads gx.base_url. The server sits in a static field and is never stopped.
 */
package com.melbevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gxserver.BackendServer;

/** Test helpers: one backend replacement for the whole run, and waiting for replies on the main looper. */
public final class TestEnv {

	private static BackendServer sServer;

	private TestEnv() {
	}

	/** Starts the backend replacement once and points the app's gx.base_url at it. */
	public static synchronized String startServer() {
		if (sServer == null) {
			sServer = BackendServer.start(0);
			System.setProperty("gx.base_url", sServer.getBaseUrl());
		}
		return sServer.getBaseUrl();
	}

	public interface Condition {
		boolean met();
	}

	/** Idles the main looper until the condition holds (background replies post to it), at most 10 s. */
	public static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before the condition is checked, so work already posted is seen
			// without a sleep; the 20 ms sleep gives background threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition met on the last
			// pass still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
