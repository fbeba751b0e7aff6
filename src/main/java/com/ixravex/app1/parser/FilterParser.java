/*
 * Builds a ProductFilter from the "filter" array of filter groups and an optional "toggleFilter"
 * object. Both pass through parseFilter. List groups get an "all" option prepended, while the
 * toggle group, parsed with onlySelected true, does not. Any group whose selectKey is "price" and
 * that has items also gets a placeholder selected item.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.FilterSet;
import com.ixravex.app1.model.FilterValue;
import com.ixravex.app1.model.ProductFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json parser for product filter json
 */
public class FilterParser extends Parser<ProductFilter> {

    /**
     * With onlySelected false, allOption is inserted at index 0, so every real option shifts up
     * one: items [a, b] become [all, a, b]. A null obj returns an empty FilterSet.
     */
    private FilterSet parseFilter(JSONObject obj, boolean onlySelected) {
        FilterSet filter = new FilterSet();
        if(obj == null) {
            return filter;
        }

        filter.setTitle(obj.optString("selectKey"));
        filter.setSubtitle(obj.optString("label"));
        // A group allows multiple selection only when canSelMulti is exactly 1.
        filter.setMulti(obj.optInt("canSelMulti") == 1);
        JSONArray contents = obj.optJSONArray("items");

        if(contents != null) {
            ArrayList<FilterValue> items = new ArrayList<FilterValue>();

            for (int i = 0; i < contents.length(); i++) {
                    FilterValue item = new FilterValue();
                    JSONObject optionObj = contents.optJSONObject(i);
                    item.setValue(optionObj.optString("value"));
                    item.setLabel(optionObj.optString("label"));
                    // The toggle key is kept in iconUrl.
                    item.setIconUrl(optionObj.optString("toggleKey"));

                    items.add(item);
            }

            // the price filter starts with a placeholder selection
            if(filter.getTitle().equals("price")) {
                filter.setSelectedItem(placeholderOption());
            }
            // Inserting after the loop puts "all" first no matter how the array is ordered. The
            // price placeholder check above does not depend on this insertion.
            if(!onlySelected) {
                items.add(0, allOption());
            }

            filter.setItems(items);
        }

        return filter;
    }

    private FilterValue allOption()
    {
        FilterValue item = new FilterValue();
        // The "all" option carries only a label and the available flag, with no value.
        item.setLabel("全部");
        item.setAvailable(true);
        return item;
    }

    private FilterValue placeholderOption()
    {
        FilterValue item = new FilterValue();
        // The placeholder has only a label. It is not marked available and is never added to the
        // items.
        item.setLabel("###");
        return item;
    }

    @Override
    public ProductFilter parse(String json) throws JSONException {
        ProductFilter productFilter = new ProductFilter();
        JSONObject o = new JSONObject(json);
        JSONArray arr = o.optJSONArray("filter");
        if(arr != null) {
            ArrayList<FilterSet> items = new ArrayList<FilterSet>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // A non-object entry comes back from optJSONObject as null and becomes an empty
                // FilterSet, so positions still match the array.
                FilterSet filter = parseFilter(obj, false);
                items.add(filter);
            }
            productFilter.setItems(items);
        }

        // If "toggleFilter" exists but is not an object, optJSONObject gives null and an empty
        // FilterSet is still set as the selected item.
        if(o.has("toggleFilter")) {
            JSONObject obj = o.optJSONObject("toggleFilter");
            FilterSet filter = parseFilter(obj, true);
            productFilter.setSelectedItem(filter);
        }
        return productFilter;
    }
}
