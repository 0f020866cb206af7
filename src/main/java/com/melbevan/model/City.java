/*
 * A serializable city entry with an id and a name, exposed read-only.
 */
package com.melbevan.model;

import java.io.Serializable;

/**
 * @tag 城市
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	String id;
	String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
