/*
 * Holds one marker's id, pixel position on the guide image and caption, all fixed by the
 * constructor.
 */
package com.melbevan.model;

import android.location.Location;

/**
 * 导游图上的标注点(图片像素坐标)
 */
public class MapObjectModel {

	private int mId;
	private int mX;
	private int mY;
	private String mCaption;

	/**
	 * Values are stored exactly as given; x and y are image pixels, which is why no geographic
	 * location can be derived.
	 */
	public MapObjectModel(int id, int x, int y, String caption) {
		mId = id;
		mX = x;
		mY = y;
		mCaption = caption;
	}

	public int getId() {
		return mId;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	public String getCaption() {
		return mCaption;
	}

	/**
	 * 按像素坐标定位的标注点没有经纬度, 返回 null
	 */
	public Location getLocation() {
		return null;
	}

}
