/*
 * A serializable ad entry holding an id and a bitmap string, read through getters.
 */
package com.melbevan.model;

import java.io.Serializable;

/**
 * @tag 首页广告
 */
public class Ads implements Serializable {

	private static final long serialVersionUID = 1L;

	String id;
	String bitmap;

	public String getId() {
		return id;
	}

	public String getBitmap() {
		return bitmap;
	}

}
