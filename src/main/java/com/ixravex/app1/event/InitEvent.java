/*
 * Type-1 initialization event whose own JSON carries only the client time. The static
 * addDeviceInfo copies the full DeviceInfo snapshot from the StatManager singleton onto a JSON
 * object the caller supplies. toJson does not call addDeviceInfo, so a caller that wants the
 * device fields merges the two objects itself.
 */
package com.ixravex.app1.event;

import com.ixravex.app1.stat.StatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InitEvent extends BaseEvent {
    /**
     * 初始化事件
     */
    public InitEvent() {
        super(1);
    }

    /**
     * Defaults to "", so "data.client_time" is present even when the caller never sets it.
     */
    public String clientTime = "";

    /**
     * Mutates and returns the same object it receives, overwriting keys with the same names. These
     * keys are a superset of the four written by BaseEvent.addCommonParams. A JSONException
     * partway through stops the remaining puts, but the fields written before it stay in place.
     */
    public static JSONObject addDeviceInfo(JSONObject info) {
        DeviceInfo mDeviceInfo = StatManager.getInstance().getStatInfo(null);
        try {
            info.put("udid", mDeviceInfo.getUdid());
            info.put("product_key", mDeviceInfo.getProductKey());
            info.put("channel_id", mDeviceInfo.getChannelId());
            info.put("os_version", mDeviceInfo.getOsVersion());
            info.put("version_code", mDeviceInfo.getVersionCode());
            info.put("version_name", mDeviceInfo.getVersionName());
            info.put("language", mDeviceInfo.getLanguage());
            info.put("resolution", mDeviceInfo.getResolution());
            info.put("device_name", mDeviceInfo.getDeviceName());
            info.put("model_name", mDeviceInfo.getModelName());
            info.put("imei", mDeviceInfo.getImei());
            info.put("imsi", mDeviceInfo.getImsi());
            info.put("have_gps", mDeviceInfo.getHaveGps());
            info.put("have_wifi", mDeviceInfo.getHaveWifi());
            info.put("wifi_mac", mDeviceInfo.getWifiMac());
            info.put("latitude", mDeviceInfo.getLatitude());
            info.put("longitude", mDeviceInfo.getLongitude());
            info.put("mccmnc", mDeviceInfo.getMccmnc());
            info.put("network", mDeviceInfo.getNetwork());
            info.put("device_token", mDeviceInfo.getDeviceToken());
            info.put("is_root", mDeviceInfo.getIsRoot());
            // The boolean goes out as the string "1" or "0", whereas have_gps, have_wifi and
            // is_root are ints that use -1 for unknown.
            info.put("first_boot", mDeviceInfo.isFirstBoot() ? "1" : "0");
            info.put("birth_year", mDeviceInfo.getBirthYear());
            info.put("birth_month", mDeviceInfo.getBirthMonth());
            info.put("birth_day", mDeviceInfo.getBirthDay());
            info.put("birth_islunar", mDeviceInfo.getBirthIslunar());
            info.put("gender", mDeviceInfo.getGender());
            info.put("userid", mDeviceInfo.getUserId());
            info.put("birthcnt", mDeviceInfo.getBirthCount());
            info.put("cityId", mDeviceInfo.getCityId());
        } catch (JSONException e) {
            // ignore
        }
        return info;
    }

    @Override
    public JSONObject toJson() {
        JSONObject parent = new JSONObject();

        try {
            JSONObject data = new JSONObject();
            data.put("client_time", this.clientTime);
            parent.put("type", getType());
            parent.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parent;
    }

}
