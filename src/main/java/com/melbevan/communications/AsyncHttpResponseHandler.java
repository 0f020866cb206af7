/*
 * Base callback whose success and failure hooks do nothing, so a subclass overrides only the
 * outcomes it needs.
 */
package com.melbevan.communications;

/**
 * 请求回调，在主线程中调用
 */
public class AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
	}

	/** 2xx 响应 */
	public void onSuccess(int statusCode, String content) {
	}

	/** 连接失败或非 2xx 响应，content 为响应内容或 null */
	public void onFailure(Throwable error, String content) {
	}
}
