/*
 * Abstract base for analytics events. Each subclass fixes an integer type code in its constructor
 * and builds its own JSON in toJson. addCommonParams stamps the shared device identifiers from the
 * StatManager singleton onto an outgoing object.
 */
package com.ixravex.app1.event;

import com.ixravex.app1.stat.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {

	private int type;

	public BaseEvent(int type) {
		this.type = type;
	}

	/**
	 * If "type" is missing or is not an int, the exception is swallowed and the type stays 0.
	 */
	public BaseEvent(JSONObject json) {
		try {
			this.type = json.getInt("type");
		} catch (JSONException e) {
		}
	}

	public int getType() {
		return this.type;
	}

	public static JSONObject addCommonParams(JSONObject info) {
		DeviceInfo mDeviceInfo = StatManager.getInstance().getStatInfo(null);
		try {
			info.put("udid", mDeviceInfo.getUdid());
			info.put("product_key", mDeviceInfo.getProductKey());
			info.put("channel_id", mDeviceInfo.getChannelId());
			info.put("version_code", mDeviceInfo.getVersionCode());
		} catch (JSONException e) {
			// ignore
		}
		return info;
	}

	public abstract JSONObject toJson();

}
