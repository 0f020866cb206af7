/*
 * Carries one recommended route: id, title, detail text and a list of image strings, readable
 * through getters only.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 推荐路线
 */
public class RecommendDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	String id;
	String title;
	String detail;
	ArrayList<String> bitmaps;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public ArrayList<String> getBitmaps() {
		return bitmaps;
	}

}
