/*
 * Parses a JSON array at the root, not an object, into a FilterGroup, with one FilterOption per
 * contact holding id, name and phone.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.FilterGroup;
import com.ixravex.app1.model.FilterOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListParser extends Parser<FilterGroup>{
    @Override
    public FilterGroup parse(String json) throws JSONException {
        FilterGroup filterGroup = new FilterGroup();
        // Text whose root is an object rather than an array throws JSONException here.
        JSONArray contacts = new JSONArray(json);
        for (int i = 0; i < contacts.length(); i++) {
            // getJSONObject throws on any non-object element, which aborts the parse of all
            // contacts.
            JSONObject o = contacts.getJSONObject(i);
            FilterOption option = new FilterOption();

            option.setSort(o.optInt("id"));
            option.setName(o.optString("name"));
            option.setTag(o.optString("phone"));

            filterGroup.addOption(option);
        }
        return filterGroup;
    }
}
