/*
 * Wraps one page of SceneryDetail items together with that page's index.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 景区分页数据
 */
public class SceneryPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<SceneryDetail> items;
	int pageIndex;

	public ArrayList<SceneryDetail> getItems() {
		return items;
	}

	public int getPageIndex() {
		return pageIndex;
	}

}
