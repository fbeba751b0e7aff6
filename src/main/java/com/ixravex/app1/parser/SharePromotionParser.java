/*
 * Reads a promotion id and the optional "shareParams" object into a Choice, taking the show flag,
 * words and content.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.Choice;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePromotionParser extends Parser<Choice> {
    @Override
    public Choice parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Choice choice = new Choice();
        choice.setIndex(o.optInt("id"));
        // has() avoids an exception when the key is absent. A key present but not an object still
        // makes getJSONObject throw and ends the parse.
        if(o.has("shareParams")) {
            JSONObject shareParams = o.getJSONObject("shareParams");
            // The choice is checked only when "show" is exactly 1.
            choice.setChecked(shareParams.optInt("show") == 1);
            choice.setLabel(shareParams.optString("words"));
            choice.setValue(shareParams.optString("content"));
        }
        return choice;
    }
}
