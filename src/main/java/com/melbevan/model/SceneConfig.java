/*
 * Holds the per-city scenic configuration as a list of CityScenics, readable only.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 各城市景区配置
 */
public class SceneConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	ArrayList<CityScenics> payload;

	public ArrayList<CityScenics> getPayload() {
		return payload;
	}

}
