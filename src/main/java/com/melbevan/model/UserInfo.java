/*
 * Holds the signed-in user's nickname; JsonUtils creates it and fills it through the setter.
 */
package com.melbevan.model;

import java.io.Serializable;

/**
 * @tag 登录用户资料
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	String nikeName;

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

}
