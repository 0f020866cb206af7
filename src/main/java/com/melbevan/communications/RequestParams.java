/*
 * Collects key/value pairs in insertion order and encodes them as a UTF-8 form body. The
 * ParamsType is only shown by toString.
 */
package com.melbevan.communications;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，以表单形式提交
 */
public class RequestParams {

	public enum ParamsType {
		JSON
	}

	private ParamsType mType;
	private Map<String, String> mParams = new LinkedHashMap<String, String>();

	public RequestParams(ParamsType type) {
		mType = type;
	}

	public void put(String key, String value) {
		// A null key or value is silently dropped. A duplicate key replaces the value but keeps
		// its first position.
		if (key != null && value != null) {
			mParams.put(key, value);
		}
	}

	/** application/x-www-form-urlencoded 编码 (UTF-8) */
	String getParamString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			// For example, {a:"1", b:"x y"} encodes to "a=1&b=x+y", and an empty map gives "".
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return mType + " " + mParams;
	}
}
