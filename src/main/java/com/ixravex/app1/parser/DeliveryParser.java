/*
 * Reads delivery options from "items" into a CartItemList, each CartItem holding a fare, tip text
 * and method code. When "items" is absent, setItems is never called.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.CartItem;
import com.ixravex.app1.model.CartItemList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryParser extends Parser<CartItemList> {
    @Override
    public CartItemList parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        CartItemList result = new CartItemList();
        JSONArray contents = o.optJSONArray("items");
        if(contents != null) {
            ArrayList<CartItem> items = new ArrayList<CartItem>();
            for (int i = 0; i < contents.length(); i++) {
                CartItem item = new CartItem();
                JSONObject obj = contents.optJSONObject(i);
                // The default of 0 makes a missing fare read as zero instead of NaN.
                item.setPrice(obj.optDouble("fare", 0));
                item.setTitle(obj.optString("tips"));
                // The delivery method code is stored as the quantity, and a missing key gives 0.
                item.setQuantity(obj.optInt("deliverMethod"));
                items.add(item);
            }
            result.setItems(items);
        }
        return result;
    }
}
