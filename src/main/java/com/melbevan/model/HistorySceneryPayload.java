/*
 * Serializable holder of a map from string keys to SceneryDetail objects. The map starts as an
 * empty HashMap and can be replaced whole through the setter.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HistorySceneryPayload implements Serializable{

	private static final long serialVersionUID = 1L;
	Map<String, SceneryDetail> sceneryDetail = new HashMap<String, SceneryDetail>();

	public Map<String, SceneryDetail> getSceneryDetail() {
		return sceneryDetail;
	}
	
	public void setSceneryDetail(Map<String, SceneryDetail> sceneryDetail) {
		this.sceneryDetail = sceneryDetail;
	}

}
