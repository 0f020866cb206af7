/*
 * Wraps android.util.Log so that every level writes only when BuildConfig.DEBUG is true and does
 * nothing in other builds.
 */
package com.melbevan.utilities;

import android.util.Log;

import com.melbevan.BuildConfig;

/**
 * 日志工具, 仅在调试版输出
 */
public class LogTool {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text null, so the message handed to Log
			// is never null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.w(tag, String.valueOf(msg), tr);
		}
	}

}
