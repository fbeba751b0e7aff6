// The StoreApi members of the shop API replacement (ShopServer) for order lists, order detail and order state changes.
// Orders live in s.data "orders" (see CheckoutMembers.createOrder). Status codes: 1 unpaid, 2 paid (not
// shipped), 3 shipped or ready for pickup (to receive), 5 received (to review), 6 completed,
// 10 cancelled, 11 after-sale (cancelled after payment, refund pending). The list types the app
// asks for are these codes, 0 meaning all. Each order keeps "messages" [{content, isReply, timestamp}],
// "history" [{status, title, content, time}] (one entry per status it entered) and "hidden" once
// the user deleted it from the lists. Orders with "wx" true are WeChat gift orders.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class OrderMembers {

    static final String SERVICE_PHONE = "400-000-0000";

    /** The usual course of an order: the steps still ahead are shown as pending in the trace. */
    private static final int[] COURSE = {1, 2, 3, 5};

    private OrderMembers() {
    }

    static void register(final ShopServer s) {
        s.on("getOrder", c -> orderView(s, own(s, c)));
        s.on("getOrders", c -> {
            int uid = c.user().getInt("uid");
            int type = c.intParam("type");
            int page = c.intParam("page");
            int count = c.intParam("count");
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray orders = s.data.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.getInt("uid") == uid && !order.optBoolean("hidden") && (type == 0 || order.getInt("status") == type)) {
                    mine.add(order);
                }
            }
            // Newest first: by creation time, then by id.
            Collections.sort(mine, (a, b) -> {
                int byTime = b.optString("time").compareTo(a.optString("time"));
                return byTime != 0 ? byTime : b.optString("id").compareTo(a.optString("id"));
            });
            JSONArray items = new JSONArray();
            for (int i = page * count; i < mine.size() && i < (page + 1) * count; i++) {
                items.put(row(mine.get(i)));
            }
            return new JSONObject().put("descUrl", "").put("items", items);
        });
        s.on("hideOrder", c -> {
            JSONObject order = own(s, c);
            if (!canDelete(order)) {
                throw new ShopServer.Failure(400, "此状态订单无法删除");
            }
            order.put("hidden", true);
            return new JSONObject();
        });
        s.on("cancelOrder", c -> {
            JSONObject order = own(s, c);
            int status = order.getInt("status");
            if (status == 1) {
                change(order, 10);
            } else if (status == 2) {
                change(order, 11);
            } else {
                throw new ShopServer.Failure(400, "此状态订单无法取消");
            }
            return new JSONObject();
        });
        s.on("confirmReceipt", c -> {
            JSONObject order = own(s, c);
            if (order.getInt("status") != 3) {
                throw new ShopServer.Failure(400, "此状态订单无法确认收货");
            }
            change(order, 5);
            return new JSONObject();
        });
        s.on("sendOrderMessage", c -> {
            JSONObject order = own(s, c);
            String content = c.param("content").trim();
            if (content.isEmpty()) {
                throw new ShopServer.Failure(400, "请输入留言内容");
            }
            if (!order.has("messages")) {
                order.put("messages", new JSONArray());
            }
            order.getJSONArray("messages").put(new JSONObject().put("content", content).put("isReply", 0)
                    .put("timestamp", (int) (System.currentTimeMillis() / 1000)));
            return new JSONObject();
        });
        s.on("getOrderStatus", c -> {
            JSONObject order = own(s, c);
            JSONArray history = history(order);
            JSONArray items = new JSONArray();
            for (int i = 0; i < history.length(); i++) {
                JSONObject step = history.getJSONObject(i);
                items.put(new JSONObject().put("status", i == history.length() - 1 ? 0 : 1).put("title", step.getString("title"))
                        .put("content", step.getString("time") + " " + step.getString("content")));
            }
            int reached = -1;
            for (int i = 0; i < COURSE.length; i++) {
                if (COURSE[i] == order.getInt("status")) {
                    reached = i;
                }
            }
            for (int i = reached + 1; reached >= 0 && i < COURSE.length; i++) {
                items.put(new JSONObject().put("status", -1).put("title", step(order, COURSE[i])[0]).put("content", ""));
            }
            return new JSONObject().put("items", items);
        });
    }

    /** The order of the request's orderId, which must belong to the logged-in user. */
    static JSONObject own(ShopServer s, ShopServer.Call c) throws JSONException {
        int uid = c.user().getInt("uid");
        String id = c.param("orderId");
        JSONArray orders = s.data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getString("id").equals(id) && order.getInt("uid") == uid) {
                return order;
            }
        }
        throw new ShopServer.Failure(404, "订单不存在");
    }

    private static JSONObject orderView(ShopServer s, JSONObject order) throws JSONException {
        return CheckoutMembers.orderView(s, order);
    }

    /** Finished orders (received, completed, cancelled) may be deleted from the lists. */
    private static boolean canDelete(JSONObject order) throws JSONException {
        int status = order.getInt("status");
        return status == 5 || status == 6 || status == 10;
    }

    private static boolean pickup(JSONObject order) {
        return "ZT".equals(order.optString("deliveryMode"));
    }

    /** The status label and its colour (RGB) shown on a list row. */
    private static Object[] statusLabel(JSONObject order) throws JSONException {
        switch (order.getInt("status")) {
            case 1:
                return new Object[]{"待付款", 0xFF2C2C};
            case 2:
                return new Object[]{"待发货", 0xFF8800};
            case 3:
                return new Object[]{pickup(order) ? "待自提" : "待收货", 0x2C8CFF};
            case 5:
                return new Object[]{"待评价", 0xFF8800};
            case 11:
                return new Object[]{"退款中", 0xFF2C2C};
            case 10:
                return new Object[]{"已取消", 0x999999};
            default:
                return new Object[]{"已完成", 0x999999};
        }
    }

    /**
     * The actions the order offers: 1 cancel, 2 pay, 3 confirm receipt, 4 review, 6 edit the review
     * (reviewed orders, see ReviewMembers). A list row shows
     * only the first one, so an unpaid row leads with paying while the detail leads with cancelling.
     */
    private static JSONArray actions(JSONObject order, boolean row) throws JSONException {
        JSONArray actions = new JSONArray();
        switch (order.getInt("status")) {
            case 1:
                if (row) {
                    actions.put(action(2, "去付款"));
                }
                actions.put(action(1, "取消订单"));
                if (!row) {
                    actions.put(action(2, "去付款"));
                }
                break;
            case 2:
                actions.put(action(1, "取消订单"));
                break;
            case 3:
                actions.put(action(3, "确认收货"));
                break;
            case 5:
                actions.put(action(4, "评价"));
                break;
            case 6:
                if (order.has("commentId")) {
                    actions.put(action(6, "修改评价"));
                }
                break;
            default:
                break;
        }
        return actions;
    }

    private static JSONObject action(int id, String label) throws JSONException {
        return new JSONObject().put("id", id).put("label", label);
    }

    /** One row of getOrders in OrderListParser's shape. */
    private static JSONObject row(JSONObject order) throws JSONException {
        Object[] label = statusLabel(order);
        boolean wx = order.optBoolean("wx");
        return new JSONObject().put("r", order.optString("r")).put("id", order.getString("id")).put("status", label[0])
                .put("isWarning", order.getInt("status") == 1 ? 1 : 0)
                .put("totalFee", String.format(Locale.US, "￥%.2f", order.optDouble("totalFee", 0)))
                .put("statusColor", label[1]).put("cityId", order.optInt("cityId")).put("canDelete", canDelete(order) ? 1 : 0)
                .put("isWxOrder", wx ? 1 : 0).put("orderType", wx ? order.optInt("giftType", 1) : 0)
                .put("expired", order.optLong("expired"))
                .put("goods", new JSONArray().put(new JSONObject().put("title", order.optString("goodsName"))
                        .put("img", order.optString("img")).put("id", order.optInt("goodsId"))
                        .put("desc", order.optString("unitName") + " x" + order.optInt("quantity")).put("uri", "")))
                .put("clientAction", actions(order, true));
    }

    /**
     * The status part of an order's detail (getOrder, createOrder): hint, actions, the service phone
     * ("number"), the after-sale link of delivered orders, messages, courier and creation time.
     */
    static JSONObject detail(JSONObject order, JSONObject view) throws JSONException {
        String hint;
        switch (order.getInt("status")) {
            case 1:
                hint = "待付款";
                break;
            case 2:
                hint = "已付款，等待发货。";
                break;
            case 3:
                hint = pickup(order) ? "已备货，请到门店自提。" : "已发货，请注意查收。";
                break;
            case 5:
                hint = "订单已经完成，请评价以帮助我们提高服务质量。";
                break;
            case 10:
                hint = "此订单已取消。";
                break;
            case 11:
                hint = "此订单已取消。如有退款，将在三个工作日内完成。";
                break;
            default:
                hint = "订单已经完成。";
                break;
        }
        view.put("clientDesc", hint).put("clientAction", actions(order, false)).put("number", SERVICE_PHONE)
                .put("orderTimestamp", seconds(order.optString("time")));
        int status = order.getInt("status");
        if (status == 3 || status == 5 || status == 6) {
            view.put("customerServiceInfo", new JSONObject().put("title", "申请售后")
                    .put("uri", "https://m.store.example/order/aftersale?orderId=" + order.getString("id")));
        }
        JSONObject express = order.optJSONObject("express");
        if (express != null) {
            view.put("expressInfo", new JSONObject().put("expressName", express.getString("name"))
                    .put("expressNo", express.getString("no")).put("uri", express.optString("uri")));
        }
        JSONArray messages = order.optJSONArray("messages");
        if (messages != null) {
            view.put("messageInfo", messages);
        }
        return view;
    }

    /** "yyyy-MM-dd HH:mm" as epoch seconds, 0 when absent. */
    private static int seconds(String time) {
        try {
            return time.isEmpty() ? 0 : (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /** The title and text of the step an order takes when it enters the status. */
    private static String[] step(JSONObject order, int status) {
        switch (status) {
            case 1:
                return new String[]{"订单已提交", "等待付款"};
            case 2:
                return new String[]{"已付款", pickup(order) ? "等待门店备货" : "等待门店制作"};
            case 3:
                return pickup(order) ? new String[]{"已备货", "请到门店自提"} : new String[]{"已发货", "配送员已出发"};
            case 5:
                return new String[]{"已签收", "订单已确认收货"};
            case 10:
                return new String[]{"已取消", "订单已取消"};
            case 11:
                return new String[]{"退款中", "已申请取消，退款将在三个工作日内完成"};
            default:
                return new String[]{"已完成", "订单已完成"};
        }
    }

    /**
     * The order's status history, started from its creation when it has none; a status the order
     * entered through another member (e.g. paying) is recorded the first time the history is read.
     */
    private static JSONArray history(JSONObject order) throws JSONException {
        if (!order.has("history")) {
            String[] created = step(order, 1);
            order.put("history", new JSONArray().put(new JSONObject().put("status", 1).put("title", created[0])
                    .put("content", created[1]).put("time", order.optString("time", now()))));
        }
        JSONArray history = order.getJSONArray("history");
        int status = order.getInt("status");
        if (history.getJSONObject(history.length() - 1).getInt("status") != status) {
            String[] entered = step(order, status);
            history.put(new JSONObject().put("status", status).put("title", entered[0]).put("content", entered[1]).put("time", now()));
        }
        return history;
    }

    /** Moves the order to a new status and records the step in its history. */
    private static void change(JSONObject order, int status) throws JSONException {
        history(order);
        order.put("status", status);
        history(order);
    }
}
