/*
 * Pairs the id reported to the menu's listener with the drawable resource shown for that item.
 */
package com.melbevan.satelightmenu;

/**
 * 卫星菜单的一项: 点击时报告的id和图标.
 */
public class SatelliteMenuItem {

	private int mId;
	private int mImgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		mId = id;
		mImgResourceId = imgResourceId;
	}

	public int getId() {
		return mId;
	}

	public int getImgResourceId() {
		return mImgResourceId;
	}
}
