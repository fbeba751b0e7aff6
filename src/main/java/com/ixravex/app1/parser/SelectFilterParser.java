/*
 * Parses one filter category object: label and selectKey go onto the category, and options come
 * from "items". Each option also records the category's selectKey as its extra, so an option alone
 * tells which category it came from.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.FilterCategory;
import com.ixravex.app1.model.FilterValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json parser for filter json
 */
public class SelectFilterParser extends Parser<FilterCategory> {

    @Override
    public FilterCategory parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        FilterCategory filter = new FilterCategory();

        filter.setName(o.optString("label"));
        filter.setId(o.optString("selectKey"));
        JSONArray contents = o.optJSONArray("items");
        if(contents != null) {
            ArrayList<FilterValue> items = new ArrayList<FilterValue>();
            for (int i = 0; i < contents.length(); i++) {
                JSONObject option = contents.optJSONObject(i);
                FilterValue item = new FilterValue();
                item.setLabel(option.optString("label"));
                // A missing defaultOrder gives a sort number of 0.
                item.setSortNo(option.optInt("defaultOrder"));
                item.setValue(option.optString("value"));
                // Reads from the outer object o, not from option, so every option gets the same
                // value. For example, selectKey "brand" gives extra "brand" on all options.
                item.setExtra(o.optString("selectKey"));
                items.add(item);
            }
            filter.setOptions(items);
        }
        return filter;
    }
}
