/*
 * Serializable linked social account: type code, account id, nickname and token, with type
 * constants from 1 to 6; LoginInfo.toJson reads these fields for each account.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class SnsAccount implements Serializable {

	/**
	 * The type constants are public static but not final, so any code can reassign them at
	 * runtime.
	 */
	public static int TYPE_ONE = 1;

	public static int TYPE_TWO = 2;

	public static int TYPE_THREE = 3;

	public static int TYPE_FOUR = 4;

	public static int TYPE_FIVE = 5;

	public static int TYPE_SIX = 6;

	/**
	 * Same value as TYPE_FIVE, the type WeiXinOrderActivity binds its WeChat account under.
	 */
	public static int TYPE_WEIXIN = 5;

	String token;
	int type;

	String snsId;
	String nickname;

	public String getToken() {
		return token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setSnsId(String snsId) {
		this.snsId = snsId;
	}

	public String getSnsId() {
		return snsId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

}
