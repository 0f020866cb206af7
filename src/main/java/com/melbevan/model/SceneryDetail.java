/*
 * Serializable record for one scenic area, holding its names, descriptive text, address and
 * coordinates, opening hours, seasons and prices as strings, a navigation map string with its
 * height and width, intro image strings and a list of ScenerySpot entries. Each field has package
 * access and a getter and setter that return or store the given reference directly, with no checks
 * or copies.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 景区对象
 */
public class SceneryDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain string id; nothing here checks it for null or uniqueness.
	 */
	String id;

	String name;
	
	String shortName;
	
	String aspect;
	
	String traffic;
	
	String alert;
	
	String address;
	// 别名、外文名
	String otherName;
	
	//景区类型
	String type;

	/**
	 * Navigation map held as a string; its height and width live in navBitmapHeight and
	 * navBitmapWidth, which stay 0 until set.
	 */
	String nav_bitmap;

	// 导航图高度
	int navBitmapHeight;
	// 导航图宽度
	int navBitmapWidth;

	/**
	 * Level is stored as free text, not as a number.
	 */
	String level;

	/**
	 * Latitude and longitude default to 0.0, so an unset position reads the same as the point 0,0.
	 */
	double latitude;

	double longitude;

	// 开放时间
	String openingTime;

	// 最佳旅游季节
	String bestSeason;

	// 淡季价格
	String slackPrice;

	// 旺季价格
	String busyPrice;

	// 优惠政策
	String discountPolicy;

	String introduce;

	String cityName;

	String provinceName;

	/**
	 * Null until set rather than an empty list, as with the other collections in this class.
	 */
	ArrayList<String> introBitmaps;

	// 淡季
	String slackTime;

	// 旺季
	String busyTime;

	/**
	 * Holds ScenerySpot entries, the same type stored in HistoryScenerySpotPayload; it is null
	 * until setScenicspots runs.
	 */
	ArrayList<ScenerySpot> scenicspots;

	/**
	 * Because the field is named isRecommend, its accessors are isRecommend and setRecommend.
	 */
	boolean isRecommend;

	String voicePackage;

	/**
	 * The accessors follow the field name, which gives isHasActivity and setHasActivity.
	 */
	boolean hasActivity;
	
	/**
	 * A second string identifier kept beside id; no code in this class ties the two together.
	 */
	String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getBestSeason() {
		return bestSeason;
	}

	public void setBestSeason(String bestSeason) {
		this.bestSeason = bestSeason;
	}

	/**
	 * The width and height getters return 0 until the matching setter runs.
	 */
	public int getNavBitmapWidth() {
		return navBitmapWidth;
	}

	public void setNavBitmapWidth(int navBitmapWidth) {
		this.navBitmapWidth = navBitmapWidth;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getBusyPrice() {
		return busyPrice;
	}

	public void setBusyPrice(String busyPrice) {
		this.busyPrice = busyPrice;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getIntroBitmaps() {
		return introBitmaps;
	}

	public void setIntroBitmaps(ArrayList<String> introBitmaps) {
		this.introBitmaps = introBitmaps;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNav_bitmap() {
		return nav_bitmap;
	}

	public void setNav_bitmap(String nav_bitmap) {
		this.nav_bitmap = nav_bitmap;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getBusyTime() {
		return busyTime;
	}

	public void setBusyTime(String busyTime) {
		this.busyTime = busyTime;
	}

	public String getSlackPrice() {
		return slackPrice;
	}

	public void setSlackPrice(String slackPrice) {
		this.slackPrice = slackPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSlackTime() {
		return slackTime;
	}

	public void setSlackTime(String slackTime) {
		this.slackTime = slackTime;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getDiscountPolicy() {
		return discountPolicy;
	}

	public void setDiscountPolicy(String discountPolicy) {
		this.discountPolicy = discountPolicy;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(String openingTime) {
		this.openingTime = openingTime;
	}

	public int getNavBitmapHeight() {
		return navBitmapHeight;
	}

	public void setNavBitmapHeight(int navBitmapHeight) {
		this.navBitmapHeight = navBitmapHeight;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	/**
	 * The parameter shadows the field, so this. is needed for the assignment to reach the field.
	 */
	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public String getVoicePackage() {
		return voicePackage;
	}

	public void setVoicePackage(String voicePackage) {
		this.voicePackage = voicePackage;
	}

	public ArrayList<ScenerySpot> getScenicspots() {
		return scenicspots;
	}

	public void setScenicspots(ArrayList<ScenerySpot> scenicspots) {
		this.scenicspots = scenicspots;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getAspect() {
		return aspect;
	}

	public void setAspect(String aspect) {
		this.aspect = aspect;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isHasActivity() {
		return hasActivity;
	}

	public void setHasActivity(boolean hasActivity) {
		this.hasActivity = hasActivity;
	}
	
}
