/*
 * Keeps map markers in insertion order and finds them either by list position or by their integer
 * id; the list starts empty and only grows.
 */
package com.melbevan.model;

import java.util.ArrayList;

/**
 * 导游图标注点集合
 */
public class MapObjectContainer {

	private ArrayList<MapObjectModel> mObjects = new ArrayList<MapObjectModel>();

	public void addObject(MapObjectModel object) {
		mObjects.add(object);
	}

	public int size() {
		return mObjects.size();
	}

	public MapObjectModel getObject(int index) {
		return mObjects.get(index);
	}

	/**
	 * 按编号查找, 没有时返回 null
	 */
	public MapObjectModel getObjectById(int id) {
		// A linear scan over every marker, so when two markers share an id the one added first is
		// returned.
		for (MapObjectModel object : mObjects) {
			if (object.getId() == id) {
				return object;
			}
		}
		return null;
	}

}
