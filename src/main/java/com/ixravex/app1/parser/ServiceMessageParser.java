/*
 * Turns a service message response into a DeliveryGroup whose title is the service number and
 * whose options are the messages in response order. parse delegates to parseServiceMessages, which
 * copies each message's fields onto DeliveryOption setters with different names.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.DeliveryGroup;
import com.ixravex.app1.model.DeliveryOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务留言解析器。
 * 把 items 中的每条留言解析成一个 {@link DeliveryOption}。
 */
public class ServiceMessageParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseServiceMessages(param);
    }

    /**
     * 解析服务留言列表。
     */
    public DeliveryGroup parseServiceMessages(String param) throws JSONException {
        JSONObject json = new JSONObject(param);
        JSONArray items = json.optJSONArray("items");
        DeliveryGroup deliveryGroup = new DeliveryGroup();
        // serviceNumber is stored as the group title, and is an empty string when missing.
        deliveryGroup.setTitle(json.optString("serviceNumber"));
        for (int i = 0; items != null && i < items.length(); i++) {
            // The element is cast directly, so a non-object element throws ClassCastException and
            // stops the parse.
            JSONObject item = (JSONObject) items.get(i);
            DeliveryOption option = new DeliveryOption();
            // Message keys map as id to type, add_on to time, type to code, content to remark, and
            // is_response equal to 1 to enabled.
            option.setType(item.optInt("id"));
            option.setTime(item.optLong("add_on"));
            option.setCode(item.optString("type"));
            option.setRemark(item.optString("content"));
            option.setEnabled(item.optInt("is_response") == 1);
            deliveryGroup.addOption(option);
        }
        return deliveryGroup;
    }
}
