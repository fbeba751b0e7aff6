/*
 * Parses a login response into a LoginResult. Its LoginInfo user is filled from top-level keys,
 * and any sns_info array is converted to SnsAccount entries by parseSnsList. parse delegates to
 * parseLogin.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.LoginInfo;
import com.ixravex.app1.model.SnsAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends Parser{
	
	public LoginResult parseLogin(String result) throws JSONException{
		LoginResult loginResult = new LoginResult();
		JSONObject json = new JSONObject(result);
		// registered is true only when is_register equals 1; an absent key or any other value
		// gives false.
		loginResult.setRegistered(json.optInt("is_register")==1);
		LoginInfo user = new LoginInfo();
		user.setToken(json.optString("tok"));
		user.setType(json.optInt("uid"));
		user.setLoginType(json.optInt("email_verified"));
		user.setAvatar(json.optString("phone"));
		user.setBindState(json.optInt("phone_verified"));
		user.setOpenId(json.optString("email"));
		user.setPage(json.optInt("has_square_info"));
		user.setPageSize(json.optInt("city_code"));
		user.setName(json.optString("bg_img"));
		JSONArray sns = json.optJSONArray("sns_info");
		// Without an sns_info array, the user's accounts are left unset rather than set to an
		// empty list.
		if(sns!=null){
			user.setAccounts(this.parseSnsList(sns));
		}
		
		user.setCode(json.optString("name"));
		user.setMessage(json.optString("avatar"));
		loginResult.setUser(user);
		return loginResult;
	}
	
	/**
	 * Builds one SnsAccount per array element, in array order; missing keys give "" or 0, the
	 * org.json opt defaults.
	 */
	public ArrayList<SnsAccount> parseSnsList(JSONArray array){
		ArrayList<SnsAccount> accounts = new ArrayList<SnsAccount>();
		for(int i=0;i<array.length();i++){
			JSONObject obj = array.optJSONObject(i);
			SnsAccount account = new SnsAccount();
			account.setNickname(obj.optString("nickname"));
			account.setType(obj.optInt("sns_type"));
			account.setSnsId(obj.optString("sns_id"));
			account.setToken(obj.optString("token"));
			accounts.add(account);
		}
		return accounts;
	}
	
	@Override
	public Object parse(String data) throws JSONException {
		return this.parseLogin(data);
	}

}
