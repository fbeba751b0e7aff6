/*
 * Reads the items array of a response into ServiceItem objects holding label, title and value, and
 * returns them inside a PriceCalc. parse delegates to parseServiceItems.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.ServiceItem;
import com.ixravex.app1.model.PriceCalc;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务项解析器。
 * 把 items 数组转成键值项列表。
 */
public class ServiceListParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseServiceItems(param);
    }

    /**
     * 解析服务项列表；没有 items 时返回空的结果对象。
     */
    public PriceCalc parseServiceItems(String param) throws JSONException {
        JSONObject json = new JSONObject(param);
        JSONArray items = json.optJSONArray("items");
        PriceCalc calc = new PriceCalc();
        // When items is missing or not an array, setItems is never called and the PriceCalc is
        // returned as constructed.
        if (items != null) {
            ArrayList<ServiceItem> serviceItems = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemJson = items.optJSONObject(i);
                ServiceItem item = new ServiceItem();
                // label, title and value are all copied as strings with optString, so missing keys
                // become empty strings.
                item.setLabel(itemJson.optString("label"));
                item.setTitle(itemJson.optString("title"));
                item.setValue(itemJson.optString("value"));
                serviceItems.add(item);
            }
            calc.setItems(serviceItems);
        }
        return calc;
    }
}
