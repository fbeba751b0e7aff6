/*
 * Click record whose public fields the caller fills in. toJson nests them under "data" next to the
 * type code and writes accuracy under the short key "acc".
 */
package com.ixravex.app1.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickEvent extends BaseEvent {

    /**
     * 点击事件
     */
    protected ClickEvent() {
        // Type code 0 is also used by CrashEvent and CustomEvent, so the type field alone does not
        // tell these three apart.
        super(0);
    }

    public String activity;
    public String identifier;
    public String label;
    public String label2;
    public String time;
    public int accuracy;

    @Override
    public JSONObject toJson() {
        JSONObject parent = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("activity", this.activity);
            data.put("identifier", this.identifier);
            data.put("label", this.label);
            data.put("label2", this.label2);
            data.put("time", this.time);
            data.put("acc", this.accuracy);
            parent.put("type", getType());
            parent.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parent;
    }
}
