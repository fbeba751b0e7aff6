/*
 * Reads a score response into a SearchResult: score as the total, scoreDesc as the keyword, and
 * the items object flattened into a String map of filters. parse delegates to parseScore.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.SearchResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreParser extends Parser {
	public SearchResult parseScore(String response) throws JSONException {
		SearchResult search = new SearchResult();
		JSONObject json = new JSONObject(response);
		search.setTotal(json.optInt("score"));
		search.setKeyword(json.optString("scoreDesc"));
		JSONObject itemMap = json.optJSONObject("items");
		if (itemMap != null) {
			HashMap<String, String> items = new HashMap<String, String>();
			Iterator<String> itemR = itemMap.keys();
			while (itemR.hasNext()) {
				String key = itemR.next();
				// Each items value must be a JSON string; any other type makes this cast throw
				// ClassCastException.
				items.put(key, (String) itemMap.opt(key));
			}
			search.setFilters(items);
		}
		return search;
	}

	@Override
	public Object parse(String data) throws JSONException {
		return this.parseScore(data);
	}

}
