/*
 * Reads one city from a JSON object string into an Address2, storing city_code as its type (0 when
 * absent) and city through setCity.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Address2;

import org.json.JSONException;
import org.json.JSONObject;

public class CityParser extends Parser {

	@Override
	public Object parse(String result) throws JSONException {
		return parseCity(result);
	}

	public Address2 parseCity(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		Address2 city = new Address2();
		city.setType(jsonObject.optInt("city_code"));
		city.setCity(jsonObject.optString("city"));
		return city;
	}
}
