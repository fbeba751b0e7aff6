/*
 * Reads the "consignees" array of a JSON object into a Cart, adding one OrderItem per entry in
 * array order. Each address field is copied onto an OrderItem setter, and an object without that
 * key gives an empty Cart.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Cart;
import com.ixravex.app1.model.OrderItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsigneeListParser extends Parser<Cart> {


    @Override
    public Cart parse(String json) throws JSONException {
        Cart cart = new Cart();
        JSONObject obj = new JSONObject(json);
        // The has() check keeps getJSONArray from throwing when the key is absent. A key that is
        // present but not an array still throws JSONException and ends the whole parse.
        if(obj.has("consignees")) {
            JSONArray consignees = obj.getJSONArray("consignees");
            for (int i = 0; i < consignees.length(); i++) {
                JSONObject o = consignees.getJSONObject(i);
                OrderItem item = new OrderItem();
                // optInt gives 0 and optString gives "" for absent keys, so a sparse entry still
                // yields an item.
                item.setId(o.optInt("id"));
                item.setTitle(o.optString("province"));
                item.setSubtitle(o.optString("city"));

                // The city and county ids go into amount and quantity. ConsigneeParser uses the
                // same pairing for the keys both parsers share, so a change here needs the same
                // change there.
                item.setAmount(o.optInt("cityId"));
                item.setQuantity(o.optInt("countyId"));
                item.setSpec(o.optString("county"));
                item.setCode(o.optString("phone"));
                item.setBrand(o.optString("name"));
                item.setUnit(o.optString("address"));
                item.setDetail(o.optString("coord"));
                item.setImage(o.optString("secondPhone"));

                cart.addItem(item);
            }
        }
        return cart;
    }
}
