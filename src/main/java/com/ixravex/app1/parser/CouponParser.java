/*
 * Maps a coupons JSON response onto a SaleItemList. parseCouponList walks the "coupons" array and
 * passes each element to parseCoupon, which fills one SaleItem; parse delegates to
 * parseCouponList.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.SaleItemList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser extends Parser {

	/**
	 * optJSONObject returns null for a non-object array entry, and a null here gives an empty
	 * SaleItem, so the list keeps one item per entry.
	 */
	public SaleItem parseCoupon(JSONObject obj) {
		SaleItem coupon = new SaleItem();
		if (obj == null) {
			return coupon;
		}
		coupon.setId(obj.optInt("id"));
		coupon.setName(obj.optString("name"));
		coupon.setPrice(obj.optDouble("value"));
		coupon.setUnit(obj.optString("createOn"));
		coupon.setStock(obj.optInt("expire"));
		coupon.setImageUrl(obj.optString("expireOn"));
		coupon.setDescription(obj.optString("scope"));
		coupon.setRemark(obj.optString("uri"));
		// These flags are true only for the integer 1; 0, a missing key or any other number gives
		// false.
		coupon.setOnSale(obj.optInt("disable")==1);
		coupon.setCount(obj.optInt("useStatus"));
		// minCharge falls back to 0.0 when absent, whereas value above uses org.json's NaN
		// default.
		coupon.setDiscount(obj.optDouble("minCharge", 0.0));
		coupon.setChecked(obj.optInt("exclusive")==1);
		coupon.setNote(obj.optString("r"));
		return coupon;
	}

	public SaleItemList parseCouponList(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONArray coupons = json.optJSONArray("coupons");
		SaleItemList couponList = new SaleItemList();
		if (coupons != null) {
			ArrayList<SaleItem> list = new ArrayList<SaleItem>();
			for (int i = 0; i < coupons.length(); i++) {
				list.add(this.parseCoupon(coupons.optJSONObject(i)));
			}
			couponList.setSaleItems(list);
		}
		return couponList;
	}

	@Override
	public Object parse(String data) throws JSONException {
		return this.parseCouponList(data);
	}

}
