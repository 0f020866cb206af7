/*
 * A serializable group of SceneryDetail entries under one id; getScenics returns the stored list
 * itself.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 城市下的景区
 */
public class CityScenics implements Serializable {

	private static final long serialVersionUID = 1L;

	String id;
	ArrayList<SceneryDetail> scenics;

	public String getId() {
		return id;
	}

	public ArrayList<SceneryDetail> getScenics() {
		return scenics;
	}

}
