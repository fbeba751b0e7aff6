/*
 * Reads the "items" array of coupons into a SaleItemList, mapping id, value, exclusivity and
 * minimum charge, and marks every item visible. When "items" is absent, setSaleItems is never
 * called on the result.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.SaleItem;
import com.ixravex.app1.model.SaleItemList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListParser extends Parser<SaleItemList>{
    @Override
    public SaleItemList parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        SaleItemList result = new SaleItemList();
        JSONArray contents = o.optJSONArray("items");
        if(contents != null) {
            ArrayList<SaleItem> list = new ArrayList<SaleItem>();
            for (int i = 0; i < contents.length(); i++) {
                JSONObject obj = contents.optJSONObject(i);
                SaleItem item = new SaleItem();
                item.setId(obj.optInt("couponId"));
                // Absent or non-numeric "value" and "minCharge" become NaN here. CouponParser2
                // gives minCharge a default of 0 instead.
                item.setPrice(obj.optDouble("value"));
                // Only an "exclusive" of exactly 1 counts as checked. A missing key reads as 0, so
                // false.
                item.setChecked(obj.optInt("exclusive") == 1);
                item.setDiscount(obj.optDouble("minCharge"));
                item.setVisible(true);
                list.add(item);
            }
            result.setSaleItems(list);
        }
        return result;
    }
}
