/*
 * Crash report whose caller-filled device model, OS version, activity, throw time and stack trace
 * are nested under "data" with snake_case keys, next to the type code.
 */
package com.ixravex.app1.event;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashEvent extends BaseEvent {

    /**
     * 崩溃事件
     */
    protected CrashEvent() {
        // Shares type 0 with ClickEvent and CustomEvent.
        super(0);
    }

    public String modelName;
    public String osVersion;
    /**
     * 行为发生的Activity名称
     */
    public String activity;
    /**
     * 行为发生时间
     */
    public String throwTime;

    public String stacktrace;

    @Override
    public JSONObject toJson() {
        JSONObject parent = new JSONObject();

        try {
            JSONObject data = new JSONObject();
            data.put("os_version", this.osVersion);
            data.put("model_name", this.modelName);
            data.put("activity", this.activity);
            data.put("throw_time", this.throwTime);
            data.put("stacktrace", this.stacktrace);
            parent.put("type", getType());
            parent.put("data", data);
        } catch (JSONException e) {
            // If a put fails, the trace is printed and parent may come back without "data".
            e.printStackTrace();
        }

        return parent;
    }
}
