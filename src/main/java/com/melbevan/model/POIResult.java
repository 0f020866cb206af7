/*
 * Lazily created shared holder for a list of POISearchItem results. The list stays null until
 * setPoiSearchList is called.
 */
package com.melbevan.model;

import java.util.ArrayList;

public class POIResult {

	private static POIResult instance = null;
	private ArrayList<POISearchItem> poiSearchList;

	public static POIResult getInstance() {
		if (instance == null) {
			instance = new POIResult();
		}
		return instance;
	}

	public ArrayList<POISearchItem> getPoiSearchList() {
		return poiSearchList;
	}

	public void setPoiSearchList(ArrayList<POISearchItem> poiSearchList) {
		this.poiSearchList = poiSearchList;
	}

}
