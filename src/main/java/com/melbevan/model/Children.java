/*
 * A serializable subcategory holding only a code and a name, nested inside Category.
 */
package com.melbevan.model;

import java.io.Serializable;

/**
 * @tag 周边子分类
 */
public class Children implements Serializable {

	private static final long serialVersionUID = 1L;

	String code;
	String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

}
