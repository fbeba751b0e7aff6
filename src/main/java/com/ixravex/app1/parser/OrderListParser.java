/*
 * Converts an order list response into an OrderList of OrderItem2 entries plus the list's descUrl.
 * parse delegates to parseOrders, which reads each order's scalar fields and then flattens only
 * the first element of its goods array and the first element of its clientAction array onto the
 * same OrderItem2. Orders are added in response order.
 */
package com.ixravex.app1.parser;

import com.ixravex.app1.model.OrderList;
import com.ixravex.app1.model.OrderItem2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表解析器。
 * 把服务端返回的订单数据解析成 {@link OrderList}，
 * 每条订单只取第一件商品和第一个操作按钮。
 */
public class OrderListParser extends Parser {
    @Override
    public Object parse(String param) throws JSONException {
        return parseOrders(param);
    }

    /**
     * 解析订单列表，并把第一件商品、第一个操作的信息放到每条订单上。
     */
    public OrderList parseOrders(String param) throws JSONException {
        OrderList orderList = new OrderList();
        JSONObject json = new JSONObject(param);

        // optString yields an empty string when descUrl is missing, so the list always gets a
        // non-null value here.
        orderList.setDescUrl(json.optString("descUrl"));

        JSONArray items = json.optJSONArray("items");
        // The null check in the loop condition makes a missing or non-array items key produce an
        // empty OrderList that still carries descUrl.
        for (int i = 0; items != null && i < items.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, which aborts
            // the whole parse rather than skipping that order.
            JSONObject orderJson = items.getJSONObject(i);
            OrderItem2 order = new OrderItem2();
            order.setRef(orderJson.optString("r"));
            order.setId(orderJson.optString("id"));
            order.setStatus(orderJson.optString("status"));
            order.setWarning(orderJson.optInt("isWarning"));
            order.setTotalFee(orderJson.optString("totalFee"));
            order.setStatusColor(orderJson.optInt("statusColor"));
            order.setCityId(orderJson.optInt("cityId"));
            // canDelete and isWxOrder become booleans by testing for non-zero, so any non-zero int
            // means true and a missing key, read as 0, means false.
            order.setCanDelete(orderJson.optInt("canDelete") != 0);
            order.setWxOrder(orderJson.optInt("isWxOrder") != 0);
            order.setOrderType(orderJson.optInt("orderType"));
            order.setExpired(orderJson.optLong("expired"));

            // 只取第一件商品。
            if (orderJson.has("goods")) {
                JSONArray goods = orderJson.optJSONArray("goods");
                // An empty goods array leaves title, image, goodsId, desc and uri unset on the
                // order.
                if (goods.length() > 0) {
                    JSONObject goodsJson = goods.getJSONObject(0);
                    order.setTitle(goodsJson.optString("title"));
                    order.setImage(goodsJson.optString("img"));
                    order.setGoodsId(goodsJson.optInt("id"));
                    order.setDesc(goodsJson.optString("desc"));
                    order.setUri(goodsJson.optString("uri"));
                }
            }

            // 只取第一个操作。
            if (orderJson.has("clientAction")) {
                JSONArray actions = orderJson.optJSONArray("clientAction");
                // With an empty clientAction array the order keeps no action id or label.
                if (actions.length() > 0) {
                    JSONObject actionJson = actions.getJSONObject(0);
                    order.setActionId(actionJson.optInt("id"));
                    order.setActionLabel(actionJson.optString("label"));
                }
            }

            orderList.addItem(order);
        }
        return orderList;
    }
}
