/*
 * Pairs a news type code with its display name, both read-only.
 */
package com.melbevan.model;

import java.io.Serializable;

/**
 * @tag 资讯类型
 */
public class Type implements Serializable {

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
