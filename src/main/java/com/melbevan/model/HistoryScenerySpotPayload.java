/*
 * Serializable holder of a string-keyed map of ScenerySpot objects, kept in a field named
 * sceneryDetail. The map starts as an empty HashMap.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HistoryScenerySpotPayload implements Serializable{

	private static final long serialVersionUID = 1L;
	Map<String, ScenerySpot> sceneryDetail = new HashMap<String, ScenerySpot>();

	public Map<String, ScenerySpot> getSceneryDetail() {
		return sceneryDetail;
	}
	
	public void setSceneryDetail(Map<String, ScenerySpot> sceneryDetail) {
		this.sceneryDetail = sceneryDetail;
	}

}
