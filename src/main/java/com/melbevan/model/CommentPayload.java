/*
 * One page of comments: the Comment list and its page index, both exposed only through getters.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 评论分页数据
 */
public class CommentPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<Comment> items;
	int pageIndex;

	public ArrayList<Comment> getItems() {
		return items;
	}

	public int getPageIndex() {
		return pageIndex;
	}

}
