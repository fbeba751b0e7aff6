/*
 * Parses a product list page JSON string into a ProductGroup. The group holds the page title and
 * uri, plus one ProductDetail2 per entry of the "items" array, copied field by field.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.ProductDetail2;
import com.ixravex.app1.model.ProductGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPageParser extends Parser {
	@Override
	public Object parse(String result) throws JSONException {
		return parseListPage(result);
	}

	public ProductGroup parseListPage(String result) throws JSONException {
		JSONObject jsonObject = new JSONObject(result);
		JSONArray items = jsonObject.optJSONArray("items");
		ProductGroup s = new ProductGroup();
		// A missing title or uri becomes an empty string.
		s.setTitle(jsonObject.optString("title"));
		s.setUri(jsonObject.optString("uri"));
		// Without an items array the group's details are never set, rather than being set to an
		// empty list.
		if (items != null) {
			ArrayList<ProductDetail2> details = new ArrayList<ProductDetail2>();
			// Entries keep the order of the JSON array.
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				ProductDetail2 data = new ProductDetail2();
				data.setId(item.optInt("id"));
				data.setName(item.optString("name"));
				data.setLabel1(item.optString("label1"));
				data.setLabel2(item.optString("label2"));
				data.setImg(item.optString("img"));
				data.setImgCover(item.optString("imgCover"));
				data.setUnitId(item.optString("unitId"));
				// optDouble yields NaN for a missing or non-numeric price, while optInt and
				// optString fall back to 0 and an empty string.
				data.setOriPrice(item.optDouble("oriPrice"));
				data.setPrice(item.optDouble("price"));
				data.setSize(item.optInt("size"));
				data.setLabel(item.optString("label"));
				// unit is read as an int, while unitId is kept as a string.
				data.setUnit(item.optInt("unit"));
				data.setInfo(item.optString("info"));
				data.setBrandId(item.optInt("brandId"));
				data.setBrandName(item.optString("brandName"));
				data.setImgCoverLabel(item.optString("imgCoverLabel"));
				data.setImgCoverLabelColor(item
						.optInt("imgCoverLabelColor"));
				data.setInfo1(item.optString("info1"));
				data.setInfo2(item.optString("info2"));
				data.setUri(item.optString("uri"));
				data.setR(item.optString("r"));
				details.add(data);
			}
			s.setDetails(details);
		}
		return s;
	}
}
