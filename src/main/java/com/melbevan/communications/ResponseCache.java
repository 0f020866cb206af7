/*
 * Stores objects under a key in a named private SharedPreferences file as Base64 text of their
 * Java serialization, and getDataObject reverses this. Every failure is logged and swallowed: a
 * read returns the default, and a save leaves the old value in place.
 */
package com.melbevan.communications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.melbevan.utilities.LogTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 响应缓存：对象序列化后以 Base64 文本存入 SharedPreferences
 */
public class ResponseCache {

	private static final String TAG = "ResponseCache";

	private static SharedPreferences getPreferences(Context context, String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * defaultValue is returned both when the key is missing and when the text no longer
	 * deserializes. The caller must cast the result.
	 */
	public static Object getDataObject(Context context, String prefsName, String key, Object defaultValue) {
		String text = getPreferences(context, prefsName).getString(key, null);
		if (text == null) {
			return defaultValue;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogTool.w(TAG, "read " + key + " failed", e);
			return defaultValue;
		}
	}

	public static void saveData(Context context, String prefsName, String key, Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// The value must be Serializable, otherwise the NotSerializableException is caught
			// below and nothing is stored.
			out.writeObject(value);
			// Closing flushes the stream before toByteArray reads the bytes.
			out.close();
			// commit writes to disk on the calling thread, and its boolean result is ignored.
			getPreferences(context, prefsName).edit()
					.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			LogTool.w(TAG, "save " + key + " failed", e);
		}
	}

	public static void delData(Context context, String prefsName, String key) {
		getPreferences(context, prefsName).edit().remove(key).commit();
	}
}
