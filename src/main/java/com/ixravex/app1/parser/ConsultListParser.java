package com.ixravex.app1.parser;

import com.ixravex.app1.model.ProductItem;
import com.ixravex.app1.model.ProductListResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultListParser extends Parser {

	@Override
	public Object parse(String result) throws JSONException {
		return parseConsultList(result);
	}

	/**
	 * The response must be a top-level JSON array, else JSONException. A non-object element also
	 * throws.
	 */
	public ProductListResult parseConsultList(String result) throws JSONException {
		ProductListResult plr = new ProductListResult();
		JSONArray consultDetailArray = new JSONArray(result);
		ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
		for (int i = 0; i < consultDetailArray.length(); i++) {
			JSONObject consultDetailObj = consultDetailArray.getJSONObject(i);
			ProductItem pd = new ProductItem();
			// ProductItem's setters carry the consult fields: content in name, addOn in imageUrl,
			// addBy in price, response in shopName, responseOn in detailUrl. Readers must use the
			// same pairing.
			pd.setProductId(consultDetailObj.optInt("id"));
			pd.setName(consultDetailObj.optString("content"));
			pd.setImageUrl(consultDetailObj.optString("addOn"));
			pd.setPrice(consultDetailObj.optString("addBy"));
			pd.setShopName(consultDetailObj.optString("response"));
			pd.setDetailUrl(consultDetailObj.optString("responseOn"));
			productList.add(pd);
		}
		plr.setProducts(productList);
		return plr;
	}

}
