/*
 * Login result and user session data: name, avatar, token, bind state and linked social accounts,
 * which toJson turns into a JSON array. Several fields hold values their names do not show, as the
 * comments on getEmail, getId and setPasswordHash record; getUserId is the string form of type.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
	private String name;
	/**
	 * Avatar, token, openId and unionId start as "" so their getters never return null before
	 * being set; name, code and message start as null.
	 */
	private String avatar = "";
	public void setName(String name) {
		this.name = name;
	}
	
	private int loginType = 0;
	
	private int bindState = 0;
	public void setType(int type) {
		this.type = type;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Starts as an empty list so addAccount works without setAccounts; after setAccounts(null),
	 * addAccount throws and toJson returns "".
	 */
	private ArrayList<SnsAccount> accounts = new ArrayList<SnsAccount>();
	
	private int type = 0;

	private boolean success;

	private String token = "";

	private int page, pageSize;

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	/**
	 * A null account is dropped quietly, so the list never gains a null entry through this method.
	 */
	public void addAccount(SnsAccount info) {
		if (info == null) {
			return;
		}
		this.accounts.add(info);
	}

	public void setAccounts(ArrayList<SnsAccount> accounts) {
		this.accounts = accounts;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	private String message;

	public String getToken() {
		return token;
	}

	private String code;

	public void setPage(int page) {
		this.page = page;
	}

	private String unionId = "";

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	private String openId = "";

	public String getUnionId() {
		return unionId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getBindState() {
		return bindState;
	}

	/**
	 * True only when bindState is exactly 1, so the default 0 and any other value count as not
	 * bound.
	 */
	public boolean isBound() {
		return bindState == 1;
	}

	public int getPage() {
		return page;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<SnsAccount> getAccounts() {
		return accounts;
	}

	public String getName() {
		return name;
	}

	/**
	 * The email is kept in openId, as LoginParser and SharedPrefs store it.
	 */
	public String getEmail() {
		return openId;
	}

	/**
	 * The uid is kept in type.
	 */
	public int getId() {
		return type;
	}

	/**
	 * Converts type to text, so type 42 gives "42" and the default 0 gives "0".
	 */
	public String getUserId() {
		return String.valueOf(type);
	}

	/**
	 * Kept in unionId, which SharedPrefs saves under "pwd".
	 */
	public void setPasswordHash(String passwordHash) {
		this.unionId = passwordHash;
	}

	/**
	 * Builds one JSON object per account with keys sns_type, sns_id, nickname and token, where
	 * sns_type is the type as a string, so type 5 becomes "5". A null or empty list gives ""
	 * rather than "[]". A JSONException during the puts is printed, and the object built so far is
	 * still added to the array.
	 */
	public String toJson() {
		JSONArray array = new JSONArray();
		if (accounts == null || accounts.size() == 0) {
			return "";
		}
		for (SnsAccount account : accounts) {
			JSONObject json = new JSONObject();
			try {
				json.put("sns_type", "" + account.getType());
				json.put("sns_id", account.getSnsId());
				json.put("nickname", account.getNickname());
				json.put("token", account.getToken());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(json);
		}
		return array.toString();
	}

}
