/*
 * Serializable configuration bundle holding two update flags, a version string, a ConfigData
 * block, lists of provinces, scenic areas and ads, and an apk URL. Each of these is read and
 * written through a plain getter and setter.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 首页配置对象
 */
public class LoadConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields have package access and no initializers, so the flags start false and the strings,
	 * data and lists start null.
	 */
	boolean newVersionFlag;

	boolean newAppVersionFlag;

	String version;

	ConfigData data;

	ArrayList<Province> provinces;

	/**
	 * Scenic areas reuse SceneryDetail, the same type that the scenery history payload maps by
	 * string key.
	 */
	ArrayList<SceneryDetail> scenics;

	ArrayList<Ads> ads;

	String apkUrl;

	public boolean isNewVersionFlag() {
		return newVersionFlag;
	}

	public void setNewVersionFlag(boolean newVersionFlag) {
		this.newVersionFlag = newVersionFlag;
	}

	public boolean isNewAppVersionFlag() {
		return newAppVersionFlag;
	}

	public void setNewAppVersionFlag(boolean newAppVersionFlag) {
		this.newAppVersionFlag = newAppVersionFlag;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ConfigData getData() {
		return data;
	}

	public void setData(ConfigData data) {
		this.data = data;
	}

	public ArrayList<Ads> getAds() {
		return ads;
	}

	public void setAds(ArrayList<Ads> ads) {
		this.ads = ads;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public ArrayList<SceneryDetail> getScenics() {
		return scenics;
	}

	public void setScenics(ArrayList<SceneryDetail> scenics) {
		this.scenics = scenics;
	}

	public ArrayList<Province> getProvinces() {
		return provinces;
	}

	public void setProvinces(ArrayList<Province> provinces) {
		this.provinces = provinces;
	}

}
