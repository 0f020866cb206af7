/*
 * Wraps one page of news items together with the index of that page; both are read-only outside
 * this package.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 资讯分页数据
 */
public class MessagePayload implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<MessageDetails> items;
	int pageIndex;

	public ArrayList<MessageDetails> getItems() {
		return items;
	}

	public int getPageIndex() {
		return pageIndex;
	}

}
