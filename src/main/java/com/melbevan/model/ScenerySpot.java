/*
 * Describes one scenic spot: id, name, introduction text, intro image strings, a voice package
 * value and an x/y position.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 景点
 */
public class ScenerySpot implements Serializable {

	private static final long serialVersionUID = 1L;

	String id;
	String name;
	String introduce;
	ArrayList<String> introBitmap;
	String voicePackage;
	int x;
	int y;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public ArrayList<String> getIntroBitmap() {
		return introBitmap;
	}

	public String getVoicePackage() {
		return voicePackage;
	}

	/**
	 * voicePackage is the only field with a setter, so it is the one value callers can replace
	 * after the object has been filled.
	 */
	public void setVoicePackage(String voicePackage) {
		this.voicePackage = voicePackage;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

}
