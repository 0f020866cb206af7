/*
 * Converts maps to JSON text, pretty-prints JSON and reads the nickname out of user profile JSON
 * from QQ and Sina Weibo logins. Parse failures are logged through LogTool and turned into a
 * fallback value rather than thrown.
 */
package com.melbevan.utilities;

import com.melbevan.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 第三方登录用户资料的 JSON 处理
 */
public class JsonUtils {

	private static final String TAG = "JsonUtils";

	public JsonUtils() {
	}

	/**
	 * Map 转 JSON 文本
	 */
	public String fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * 格式化 JSON 文本(缩进), 无法解析时原样返回
	 */
	public String format(String json) {
		try {
			// Indents by two spaces; only an object at the top level parses, so array text or
			// invalid text is returned unchanged.
			return new JSONObject(json).toString(2);
		} catch (JSONException e) {
			LogTool.e(TAG, "format", e);
			return json;
		}
	}

	/**
	 * 解析QQ用户资料
	 */
	public static UserInfo parseQQInfo(String json) {
		try {
			JSONObject object = new JSONObject(json);
			UserInfo userInfo = new UserInfo();
			// The null default makes a missing nickname field yield a null nickname rather than an
			// empty string.
			userInfo.setNikeName(object.optString("nickname", null));
			return userInfo;
		} catch (JSONException e) {
			LogTool.e(TAG, "parseQQInfo", e);
			// Invalid JSON yields no UserInfo at all, so callers must handle null.
			return null;
		}
	}

	/**
	 * 解析新浪微博用户资料
	 */
	public static UserInfo parseSinaInfo(String json) {
		try {
			JSONObject object = new JSONObject(json);
			UserInfo userInfo = new UserInfo();
			// screen_name wins when present; otherwise name is used, and null when neither exists.
			// Example: {"name":"x"} gives x.
			userInfo.setNikeName(object.optString("screen_name", object.optString("name", null)));
			return userInfo;
		} catch (JSONException e) {
			LogTool.e(TAG, "parseSinaInfo", e);
			return null;
		}
	}

}
