/*
 * A serializable comment record. Unlike the other models it has setters, so callers can fill one
 * in themselves. local and scenicId can only be set, because no getters are shown for them.
 */
package com.melbevan.model;

import java.io.Serializable;

/**
 * @tag 评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	String local;
	String scenicId;
	String deviceId;
	String userName;
	String content;
	long time;

	public void setLocal(String local) {
		this.local = local;
	}

	public void setScenicId(String scenicId) {
		this.scenicId = scenicId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
