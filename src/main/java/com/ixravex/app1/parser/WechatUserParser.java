/*
 * Maps a user profile JSON onto a DeliveryForm; every field is optional except unionid, which
 * getString requires, so a response without it throws JSONException.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.DeliveryForm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析从微信获取到的用户信息。
 */
public class WechatUserParser extends Parser {

  public DeliveryForm parseWechatUser(String jsonString) throws JSONException {
    DeliveryForm result = new DeliveryForm();
    JSONObject json = new JSONObject(jsonString);
    result.setNickname(json.optString("nickname"));
    result.setOpenId(json.optString("openid"));
    // sex is kept as the raw integer, 0 when absent.
    result.setSex(json.optInt("sex"));
    result.setProvince(json.optString("province"));
    result.setCity(json.optString("city"));
    result.setCountry(json.optString("country"));
    result.setHeadImgUrl(json.optString("headimgurl"));
    result.setUnionId(json.getString("unionid"));
    return result;
  }

  @Override
  public Object parse(String content) throws JSONException {
    return parseWechatUser(content);
  }

}
