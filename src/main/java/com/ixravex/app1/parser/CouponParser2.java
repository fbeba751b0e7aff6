/*
 * Parses a coupon list like CouponListParser but reads more fields per coupon, through the public
 * parseCoupon, which can also be used on a single coupon object. parse walks "items" and adds one
 * SaleItem per element in order, even for elements that are not objects.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.SaleItemList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser2 extends Parser<SaleItemList>{

    /**
     * A null object returns a default SaleItem rather than null. Because optJSONObject yields null
     * for non-object entries, the list keeps exactly one slot per array element.
     */
    public SaleItem parseCoupon(JSONObject obj) {
        SaleItem item = new SaleItem();
        if(obj == null) {
            return item;
        }
        item.setId(obj.optInt("id"));
        item.setName(obj.optString("name"));
        item.setPrice(obj.optDouble("value"));
        item.setUnit(obj.optString("createOn"));
        item.setStock(obj.optInt("expire"));
        item.setImageUrl(obj.optString("expireOn"));
        item.setDescription(obj.optString("scope"));
        item.setRemark(obj.optString("uri"));
        // The boolean flags here are true only for exactly 1. Missing keys read as 0 and give
        // false.
        item.setOnSale(obj.optInt("disable") == 1);
        item.setCount(obj.optInt("useStatus"));
        // The explicit default makes an absent minCharge read as 0 rather than NaN, unlike "value"
        // above.
        item.setDiscount(obj.optDouble("minCharge", 0));
        item.setChecked(obj.optInt("exclusive") == 1);
        item.setNote(obj.optString("r"));
        return item;
    }

    @Override
    public SaleItemList parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONArray contents = obj.optJSONArray("items");
        SaleItemList result = new SaleItemList();
        if(contents != null) {
            ArrayList<SaleItem> list = new ArrayList<SaleItem>();
            for (int i = 0; i < contents.length(); i++) {
                // Reuses obj: the root object is no longer needed once "items" has been read.
                obj = contents.optJSONObject(i);
                SaleItem item = parseCoupon(obj);
                list.add(item);
            }
            result.setSaleItems(list);
        }

        return result;
    }
}
