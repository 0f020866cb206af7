/*
 * Holds a province's name and its list of City entries, exposed through getters only.
 */
package com.melbevan.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @tag 省份
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	String name;
	ArrayList<City> citys;

	public String getName() {
		return name;
	}

	public ArrayList<City> getCitys() {
		return citys;
	}

}
