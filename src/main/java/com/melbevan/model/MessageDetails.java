/*
 * Carries one news item: id, title, body text and a list of image strings, readable through
 * getters with no setters.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 资讯
 */
public class MessageDetails implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies compatible while the field set stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	String id;
	String title;
	String content;
	ArrayList<String> bitmaps;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<String> getBitmaps() {
		return bitmaps;
	}

}
