/*
 * A serializable record of one scenic-area activity, holding an id, texts, start and end times and
 * a list of bitmap strings. It has no setters, so its values come from code that writes the fields
 * directly, such as deserialization.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 景区活动
 */
public class ActivityDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	String id;
	String title;
	String content;
	String sponsor;
	long startTime;
	long endTime;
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

	public String getSponsor() {
		return sponsor;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller alter this object.
	 */
	public ArrayList<String> getBitmaps() {
		return bitmaps;
	}

}
