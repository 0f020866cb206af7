/*
 * Describes one nearby point of interest: text details, image strings, category codes and a
 * coordinate, all exposed only through getters.
 */
package com.melbevan.model;

import java.io.Serializable;

/**
 * @tag 周边兴趣点
 */
public class POISearchItem implements Serializable {

	private static final long serialVersionUID = 1L;

	String name;
	String address;
	String phone;
	String introduce;
	String busiTime;
	String traffic;
	String referPrice;
	String[] bitmaps;
	String categoryCode;
	String subCategoryCode;
	/**
	 * Plain doubles default to zero when never filled, so a missing coordinate reads as 0,0; note
	 * Utils.getDistance expects longitude before latitude.
	 */
	double latitude;
	double longitude;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getBusiTime() {
		return busiTime;
	}

	public String getTraffic() {
		return traffic;
	}

	public String getReferPrice() {
		return referPrice;
	}

	public String[] getBitmaps() {
		return bitmaps;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public String getSubCategoryCode() {
		return subCategoryCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
