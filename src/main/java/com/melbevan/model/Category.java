/*
 * A serializable category with a code, a name and a list of Children subcategories. There are no
 * setters, so the fields are filled directly.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 周边分类
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	String code;
	String name;
	ArrayList<Children> children;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Children> getChildren() {
		return children;
	}

}
