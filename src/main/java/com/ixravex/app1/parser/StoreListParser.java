/*
 * Parses a store list JSON string into a ShopList. It copies the city name, map center and zoom
 * level, then flattens every store of every group into one sequence of ShopInfo.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.ShopInfo;
import com.ixravex.app1.model.ShopList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreListParser extends Parser {

	@Override
	public Object parse(String result) throws JSONException {
		return parseStoreList(result);
	}

	public ShopList parseStoreList(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		ShopList shopList = new ShopList();
		shopList.setCityName(jsonObject.optString("cityName"));
		shopList.setCityCenter(jsonObject.optString("cityCenter"));
		shopList.setZoomLevel(jsonObject.optInt("zoomLevel"));
		if (jsonObject.has("storeGroups")) {
			JSONArray storeGroups = jsonObject.optJSONArray("storeGroups");
			int size = storeGroups.length();
			for (int j = 0; j < size; j++) {
				// getJSONObject throws JSONException for a non-object entry, and that exception
				// propagates out of parse instead of the entry being skipped.
				JSONObject store = storeGroups.getJSONObject(j);
				String groupName = store.optString("groupName");
				// Groups without items add nothing.
				if (store.has("items")) {
					JSONArray items = store.optJSONArray("items");
					int num = items.length();
					for (int k = 0; k < num; k++) {
						JSONObject item = items.getJSONObject(k);
						ShopInfo shop = new ShopInfo();
						shop.setId(item.optInt("id"));
						shop.setName(item.optString("name"));
						// Each shop carries its group's name, which is the only trace of the
						// grouping after flattening.
						shop.setGroupName(groupName);
						shop.setAddress(item.optString("address"));
						shop.setPhone(item.optString("phone"));
						shop.setTip(item.optString("tip"));
						shopList.addShop(shop);
					}
				}
			}
		}
		return shopList;
	}
}
