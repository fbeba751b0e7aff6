// The StoreApi members of the shop API replacement (ShopServer) for payment parameters and share parameters of orders.
// payBilling (WeChat Pay prepay), payAlipay (Alipay order string) and payUnionpay (UnionPay
// transaction number) prepare a payment of an unpaid order (status 1) of the logged-in user with
// the shop's accounts in pay.json ("payAccounts"), signed with the account's key, and keep it on
// the order as "payment" {channel, tradeNo, amount, time}; other orders are refused. Nothing is
// paid by preparing. The payment provider tells the shop's server that an order was paid by its
// own notification, not through the app: a test plays that provider by calling notifyPaid, which
// marks the order paid (status 2, "paid" {channel, tradeNo, amount, time}).
// getOrderShareParams keeps an "ask a friend to pay" share on the order ("askPay") and answers
// its title (the user's message), link, tips, thumbnail and expiry in ShareParser's shape.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class PayMembers {

    private PayMembers() {
    }

    static void register(final ShopServer s) {
        s.on("payBilling", c -> {
            JSONObject order = payable(s, c);
            JSONObject account = account(s, "wechat");
            String prepayId = "wx" + stamp() + random(10);
            Map<String, String> fields = new TreeMap<String, String>();
            fields.put("appid", account.getString("appid"));
            fields.put("partnerid", account.getString("partnerid"));
            fields.put("prepayid", prepayId);
            fields.put("noncestr", random(32));
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            fields.put("package", "Sign=WXPay");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
            String sign = md5(text.append("key=").append(account.getString("key")).toString()).toUpperCase(Locale.US);
            JSONObject payment = prepare(order, "wechat", order.getString("id") + "_" + stamp()).put("prepayId", prepayId);
            return new JSONObject(fields).put("sign", sign).put("request_id", payment.getString("tradeNo"));
        });
        s.on("payAlipay", c -> {
            JSONObject order = payable(s, c);
            JSONObject account = account(s, "alipay");
            JSONObject payment = prepare(order, "alipay", order.getString("id"));
            String info = "partner=\"" + account.getString("partner") + "\"&seller_id=\"" + account.getString("seller")
                    + "\"&out_trade_no=\"" + order.getString("id") + "\"&subject=\"" + subject(order)
                    + "\"&total_fee=\"" + money(payment.getDouble("amount")) + "\"&notify_url=\"" + account.getString("notifyUrl")
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return new JSONObject().put("param", info + "&sign=\"" + md5(info + account.getString("key")) + "\"&sign_type=\"MD5\"");
        });
        s.on("payUnionpay", c -> {
            JSONObject order = payable(s, c);
            account(s, "unionpay");
            String tn = stamp() + digits(7);
            prepare(order, "unionpay", tn).put("channel_id", c.intParam("channel"));
            return new JSONObject().put("param", tn);
        });
        s.on("getOrderShareParams", c -> {
            JSONObject order = payable(s, c);
            String content = c.param("content").trim();
            JSONObject config = s.data.getJSONObject("askPay");
            long expireAt = System.currentTimeMillis() / 1000 + config.getInt("hours") * 3600L;
            String code = random(16);
            order.put("askPay", new JSONObject().put("code", code).put("content", content).put("expireAt", expireAt)
                    .put("uid", order.getInt("uid")));
            return new JSONObject().put("shareTitle", content)
                    .put("shareUrl", config.getString("url") + "?orderId=" + order.getString("id") + "&code=" + code)
                    .put("shareTips", String.format(config.getString("tips"), subject(order), "￥" + money(amount(order))))
                    .put("shareThumbUrl", order.optString("img")).put("expireAt", expireAt);
        });
    }

    /**
     * The payment provider's notification that an order was paid (for tests, which play the
     * provider): the unpaid order with a prepared payment becomes paid (status 2). False when the
     * order is unknown, not unpaid or has no prepared payment.
     */
    public static boolean notifyPaid(ShopServer s, String orderId) throws JSONException {
        synchronized (s) {
            JSONObject order = order(s, orderId);
            if (order == null || order.getInt("status") != 1 || !order.has("payment")) {
                return false;
            }
            JSONObject payment = order.getJSONObject("payment");
            order.put("status", 2).put("paid", new JSONObject().put("channel", payment.getString("channel"))
                    .put("tradeNo", payment.getString("tradeNo")).put("amount", payment.getDouble("amount")).put("time", now()));
            return true;
        }
    }

    /** The order named by the orderId parameter, when it is the logged-in user's and unpaid. */
    private static JSONObject payable(ShopServer s, ShopServer.Call c) throws JSONException {
        JSONObject user = c.user();
        JSONObject order = order(s, c.param("orderId"));
        if (order == null || order.getInt("uid") != user.getInt("uid")) {
            throw new ShopServer.Failure(404, "订单不存在");
        }
        if (order.getInt("status") != 1) {
            throw new ShopServer.Failure(400, "该订单不是待付款订单");
        }
        return order;
    }

    private static JSONObject order(ShopServer s, String orderId) throws JSONException {
        JSONArray orders = s.data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(orderId)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject account(ShopServer s, String channel) throws JSONException {
        return s.data.getJSONObject("payAccounts").getJSONObject(channel);
    }

    /** Keeps the prepared payment on the order (the latest one counts) and answers it. */
    private static JSONObject prepare(JSONObject order, String channel, String tradeNo) throws JSONException {
        JSONObject payment = new JSONObject().put("channel", channel).put("tradeNo", tradeNo)
                .put("amount", amount(order)).put("time", now());
        order.put("payment", payment);
        return payment;
    }

    private static double amount(JSONObject order) {
        return order.optDouble("totalFee", 0);
    }

    private static String subject(JSONObject order) {
        String name = order.optString("goodsName");
        return name.isEmpty() ? "订单" + order.optString("id") : name;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    private static String random(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(UUID.randomUUID().toString().replace("-", ""));
        }
        return text.substring(0, length);
    }

    private static String digits(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append((int) (Math.random() * 10));
        }
        return text.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
