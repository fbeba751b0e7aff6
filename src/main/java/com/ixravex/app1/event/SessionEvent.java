/*
 * Type-2 session record that keeps start and end both as formatted strings and as millisecond
 * counts. toJson derives the duration from the counts, and SessionStore persists and restores
 * exactly these six fields.
 */
package com.ixravex.app1.event;

import com.ixravex.app1.util2.StatLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEvent extends BaseEvent {
    /**
     * 会话事件
     */
    public SessionEvent() {
        super(2);
    }

    public String sessionId = "";
    public String startTime = "";
    public long startMillis = 0L;
    public String endTime = "";
    public long endMillis = 0L;
    // 从startTime持续到endTime的Activities
    public String activities = "";

    @Override
    public JSONObject toJson() {
        JSONObject parent = new JSONObject();

        try {
            JSONObject data = new JSONObject();
            data.put("session_id", this.sessionId);
            data.put("start_time", this.startTime);
            data.put("activities", this.activities);
            data.put("end_time", this.endTime);
            // The duration is end minus start only once endMillis is non-zero; otherwise it is 0
            // for an open session. For example, start 1000 and end 4500 give 3500. The int cast
            // wraps for spans longer than 2^31-1 ms, about 24.8 days.
            data.put("duration_ms", (int) (this.endMillis != 0 ? this.endMillis
                    - this.startMillis : 0));
            parent.put("type", getType());
            parent.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parent;
    }

    public void logSession() {
        StatLog.debug("id:" + sessionId + "start" + startTime + " end:"
                + endTime);
    }
}
