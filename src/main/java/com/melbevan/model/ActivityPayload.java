/*
 * One page of activities: the ActivityDetail list and its page index, both exposed only through
 * getters.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 景区活动分页数据
 */
public class ActivityPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<ActivityDetail> items;
	int pageIndex;

	public ArrayList<ActivityDetail> getItems() {
		return items;
	}

	public int getPageIndex() {
		return pageIndex;
	}

}
