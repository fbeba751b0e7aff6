/*
 * Reads the "items" array into a SearchFilter made of FilterEntry objects, and stores the entire
 * raw JSON text as the filter's title.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.FilterEntry;
import com.ixravex.app1.model.SearchFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeListParser extends Parser<SearchFilter> {
    @Override
    public SearchFilter parse(String json) throws JSONException {
        SearchFilter filter = new SearchFilter();
        JSONObject objects = new JSONObject(json);
        // The title holds the whole input text, not a field from it.
        filter.setTitle(json);
        JSONArray contents = objects.optJSONArray("items");
        if(contents != null) {
            ArrayList<FilterEntry> entries = new ArrayList<FilterEntry>();
            for (int i = 0; i < contents.length(); i++) {
                FilterEntry entry = new FilterEntry();
                JSONObject o = contents.optJSONObject(i);
                entry.setId(o.optInt("id"));
                // Keys shift by one setter here: "type" goes to alias, "alias" to label and
                // "label" to value. Code reading these entries must follow the same pairing.
                entry.setAlias(o.optString("type"));
                entry.setLabel(o.optString("alias"));
                entry.setValue(o.optString("label"));
                // The "r" key goes into extra. CouponParser2 puts the same key into note.
                entry.setExtra(o.optString("r"));

                entries.add(entry);
            }
            filter.setEntries(entries);
        }
        return filter;
    }
}
