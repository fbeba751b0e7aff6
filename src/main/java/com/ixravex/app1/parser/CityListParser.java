/*
 * Turns a city-list JSON string into a Basket. The "hot" array becomes the main items, each
 * non-empty array under "all" becomes an extra list tagged with its key, and "timeStamp" sets the
 * update time.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.Basket;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListParser extends Parser {
	@Override
	public Object parse(String result) throws JSONException {
		return parseCityList(result);
	}

	public Basket parseCityList(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		JSONArray j = jsonObject.optJSONArray("hot");
		Basket cs = new Basket();
		// 添加热门城市
		ArrayList<Address2> addresseList = parseCities("", j);
		// Hot cities are parsed with an empty group key, so their detail is an empty string.
		cs.setItems(addresseList);
		// 添加其他城市
		JSONObject k = jsonObject.optJSONObject("all");
		if (k != null) {
			for (Iterator iter = k.keys(); iter.hasNext();) {
				String key = (String) iter.next();
				JSONArray js = k.optJSONArray(key);
				// Missing or empty arrays are skipped, so no empty extra list is added.
				if (js != null && js.length() > 0) {
					cs.addExtras(parseCities(key, js));
				}
			}
		}
		// A missing timeStamp reads as 0.
		cs.setUpdateTime(jsonObject.optLong("timeStamp"));
		return cs;
	}

	public ArrayList<Address2> parseCities(String type, JSONArray j) {

		ArrayList<Address2> array = new ArrayList<Address2>();
		// Null or empty input gives an empty list, never null.
		if (j == null || j.length() == 0) {
			return array;
		}
		for (int k = 0; k < j.length(); k++) {
			JSONObject value = j.optJSONObject(k);
			Address2 addr = new Address2();
			// JSON keys land in setters with other names: nIndex in province, id in type, name in
			// city, province in street.
			addr.setProvince(value.optString("nIndex"));
			addr.setType(value.optInt("id"));
			addr.setCity(value.optString("name"));
			addr.setStreet(value.optString("province"));
			addr.setDetail(type);
			array.add(addr);
		}
		return array;
	}
}
