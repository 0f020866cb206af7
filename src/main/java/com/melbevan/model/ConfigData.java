/*
 * A serializable configuration bundle holding the Category list and a list of Type values, each
 * returned as the stored list.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 配置数据
 */
public class ConfigData implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<Category> category;
	ArrayList<Type> types;

	public ArrayList<Category> getCategory() {
		return category;
	}

	public ArrayList<Type> getTypes() {
		return types;
	}

}
