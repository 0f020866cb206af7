/*
 * Wraps one page of recommended routes together with the index of that page, with no setters.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 推荐路线分页数据
 */
public class RecommendPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<RecommendDetail> items;
	int pageIndex;

	public ArrayList<RecommendDetail> getItems() {
		return items;
	}

	public int getPageIndex() {
		return pageIndex;
	}

}
