/*
 * Reads one consignee JSON object into an OrderItem, using ConsigneeListParser's key-to-setter
 * pairing plus the shipping fare and tip.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.OrderItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsigneeParser extends Parser<OrderItem> {

    @Override
    public OrderItem parse(String json) throws JSONException {
        OrderItem item = new OrderItem();
        JSONObject o = new JSONObject(json);
        item.setId(o.optInt("id"));
        item.setTitle(o.optString("province"));
        item.setSubtitle(o.optString("city"));

        item.setAmount(o.optInt("cityId"));
        item.setQuantity(o.optInt("countyId"));
        item.setSpec(o.optString("county"));
        item.setUnit(o.optString("address"));
        item.setBrand(o.optString("name"));
        item.setCode(o.optString("phone"));
        // With no default given, optDouble yields NaN when "shippingFare" is absent or not
        // numeric. DeliveryParser, by contrast, passes 0.
        item.setPrice(o.optDouble("shippingFare"));
        item.setCategory(o.optString("tip"));
        item.setImage(o.optString("secondPhone"));
        return item;
    }
}
