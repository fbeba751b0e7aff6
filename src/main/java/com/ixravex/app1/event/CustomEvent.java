/*
 * Named event with a category, a time and optional string parameters. toJson copies the parameter
 * map into a nested JSON object under "data.params".
 */
package com.ixravex.app1.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent extends BaseEvent {

	/**
	 * 自定义事件
	 */
	protected CustomEvent() {
		super(0);
	}

	public String category;
	public String eventName;
	public String time;
	public HashMap<String, String> params;

	@Override
	public JSONObject toJson() {
		JSONObject parent = new JSONObject();

		try {
			JSONObject data = new JSONObject();

			data.put("name", this.eventName);
			data.put("time", this.time);
			data.put("category", this.category);
			// A null or empty map leaves "params" out entirely instead of writing an empty object.
			if (this.params != null && this.params.size() != 0) {
				Set<String> keys = this.params.keySet();
				Iterator<String> it = keys.iterator();
				JSONObject jp = new JSONObject();
				while (it.hasNext()) {
					String k = it.next();
					String v = this.params.get(k);
					// A failure on one entry drops only that entry, and the remaining pairs are
					// still copied.
					try {
						jp.put(k, v);
					} catch (Exception e) {
					}
				}
				data.put("params", jp);
			}
			parent.put("type", getType());
			parent.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parent;
	}
}
