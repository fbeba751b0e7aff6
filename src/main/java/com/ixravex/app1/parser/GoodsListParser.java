/*
 * Reads the items array of a response into DeliveryInfo objects and returns them inside an
 * OrderRequest. parse delegates to parseGoods. Each JSON item is copied field by field onto
 * DeliveryInfo setters whose names differ from the JSON keys, so the key-to-setter pairing below
 * is the contract between this parser and whoever reads the DeliveryInfo.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.OrderRequest;
import com.ixravex.app1.model.DeliveryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表解析器。
 * 把 items 解析成 {@link OrderRequest}。
 */
public class GoodsListParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseGoods(param);
    }

    /**
     * 解析 items 列表；没有 items 时返回空的结果对象。
     */
    public OrderRequest parseGoods(String param) throws JSONException {
        JSONObject json = new JSONObject(param);
        OrderRequest orderRequest = new OrderRequest();

        // optJSONArray returns null when items is missing or not an array; the OrderRequest is
        // then returned without setItems ever being called.
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            ArrayList<DeliveryInfo> deliveryInfos = new ArrayList<>();
            int length = items.length();
            for (int i = 0; i < length; i++) {
                DeliveryInfo info = new DeliveryInfo();
                JSONObject itemObj = items.optJSONObject(i);
                // The key-to-setter pairing is fixed: id to deliveryType, img to province, name to
                // receiverName, label to detailAddress, unitId to postcode, r to remark, info1 to
                // street, info2 to building.
                info.setDeliveryType(itemObj.optInt("id"));
                info.setProvince(itemObj.optString("img"));
                info.setReceiverName(itemObj.optString("name"));
                info.setDetailAddress(itemObj.optString("label"));
                info.setPostcode(itemObj.optString("unitId"));
                info.setRemark(itemObj.optString("r"));
                // oriPrice is copied only when present, so longitude otherwise keeps
                // DeliveryInfo's own default. price is always copied into latitude, and org.json's
                // optDouble yields NaN when it is absent.
                if (itemObj.has("oriPrice")) {
                    info.setLongitude(itemObj.optDouble("oriPrice"));
                }
                info.setLatitude(itemObj.optDouble("price"));
                info.setStreet(itemObj.optString("info1"));
                info.setBuilding(itemObj.optString("info2"));
                deliveryInfos.add(info);
            }
            orderRequest.setItems(deliveryInfos);
        }
        return orderRequest;
    }
}
