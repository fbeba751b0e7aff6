// The StoreApi members of the shop API replacement (ShopServer) for WeChat gift orders and WeChat binding.
// Reads the catalogue and the users' coupons like CheckoutMembers, and its own gifts.json: the WeChat
// accounts that can sign in ("wechatAccounts", by openid), the gift rules ("wxGift": help page,
// gift link, hours a gift can be taken, fare per piece by product type, the pay type) and the
// seeded gift orders ("giftOrders", added to "orders" when the server starts).
// A gift order is an order with "wx" true, the "sender", "greeting", "showPrice", "hideBox",
// "expired" (epoch seconds) and "receivers" [{openid, name, avatar, message, time, receiverOrderId}];
// the order a friend gets by taking the gift has "giftOf" (the gift order) and "receiverOpenId",
// and belongs to the user bound to that WeChat account (uid 0 while there is none).
// WeChat sign-in: WeChat's own servers are played by authorize(), which a test calls as WeChat
// would when the user agrees to sign in; the code it gives is exchanged once by
// getWeixinAccessToken. connectSns binds the WeChat account to the user (kept on the user as
// "sns_info", as login answers it); an account bound to another user answers 409 unless force=1,
// which moves it.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class GiftMembers {

    private GiftMembers() {
    }

    static void register(final ShopServer s) {
        JSONArray seeded = s.data.optJSONArray("giftOrders");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            s.data.optJSONArray("orders").put(seeded.optJSONObject(i));
        }
        s.on("getWxOrderForm", c -> {
            JSONObject product = CheckoutMembers.product(s, c.intParam("goodsId"));
            JSONObject sku = CheckoutMembers.sku(product, c.param("unitId"));
            CheckoutMembers.checkSoldIn(product, c.intParam("cityId"));
            JSONObject user = CheckoutMembers.optUser(s, c);
            JSONObject rules = s.data.getJSONObject("wxGift");
            int type = product.getInt("type");
            JSONObject form = new JSONObject().put("r", c.params.containsKey("r") ? c.param("r") : "")
                    .put("goodsId", product.getInt("id")).put("price", sku.getDouble("price"))
                    .put("oriPrice", sku.getDouble("oriPrice")).put("pic", product.getString("img"))
                    .put("notice", product.has("presale") ? "预售商品，好友领取后按预售日期发货" : "")
                    .put("isPresale", product.has("presale") ? 1 : 0)
                    .put("userScore", user == null ? 0 : user.optInt("score"))
                    .put("userScoreRatio", s.data.getDouble("scoreRatio"))
                    .put("shippingFare", fare(s, product)).put("shippingTips", rules.getString("shippingTips"))
                    .put("descUrl", rules.getString("descUrl"))
                    .put("pdType", new JSONObject().put("nonLocal", CheckoutMembers.nonLocal(product) ? 1 : 0)
                            .put("tip", rules.getJSONObject("payTypes").getString("tip")).put("SH", rules.getJSONObject("payTypes")));
            JSONArray coupons = new JSONArray();
            if (user != null) {
                JSONArray held = MineMembers.userList(s, "userCoupons", user);
                for (int i = 0; i < held.length(); i++) {
                    coupons.put(CheckoutMembers.couponJson(held.getJSONObject(i), type));
                }
            }
            return form.put("coupons", new JSONObject().put("tip", coupons.length() == 0 ? "暂无可用优惠券" : "").put("items", coupons));
        });
        s.on("createWxOrder", c -> view(s, store(s, c, c.user())));
        s.on("getWxOrder", c -> {
            JSONObject order = find(s, c.param("orderId"));
            if (order == null || !order.optBoolean("wx") || order.getInt("uid") != c.user().getInt("uid")) {
                throw new ShopServer.Failure(404, "订单不存在");
            }
            return view(s, order);
        });
        s.on("getWxOrders", c -> {
            JSONObject user = c.user();
            boolean received = c.intParam("direction") == 1;
            String openid = received ? boundOpenid(user) : null;
            if (received && openid == null) {
                throw new ShopServer.Failure(400, "请先绑定微信");
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray orders = s.data.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (!order.optBoolean("wx") || order.optBoolean("hidden")) {
                    continue;
                }
                if (received ? openid.equals(order.optString("receiverOpenId"))
                        : !order.has("giftOf") && order.getInt("uid") == user.getInt("uid")) {
                    found.add(order);
                }
            }
            Collections.sort(found, (a, b) -> {
                int byTime = b.optString("time").compareTo(a.optString("time"));
                return byTime != 0 ? byTime : b.optString("id").compareTo(a.optString("id"));
            });
            int page = c.intParam("page");
            int count = c.intParam("count");
            JSONArray items = new JSONArray();
            for (int i = page * count; i < found.size() && i < (page + 1) * count; i++) {
                items.put(row(found.get(i)));
            }
            // OrderList reads descUrl as the message shown above the sent gifts.
            String message = received ? "" : "好友" + s.data.getJSONObject("wxGift").getInt("expireHours") + "小时内未领取的礼物将自动退款";
            return new JSONObject().put("descUrl", message).put("items", items);
        });
        s.on("getWeixinAccessToken", c -> {
            JSONObject codes = map(s, "wechatCodes");
            String code = c.param("code");
            if (!codes.has(code)) {
                throw new ShopServer.Failure(400, "微信授权码无效");
            }
            // Removing the code lets it be exchanged only once, as WeChat's are. Here it never
            // lapses if left unused, while a WeChat sign-in code expires after about five minutes.
            String openid = (String) codes.remove(code);
            String token = UUID.randomUUID().toString().replace("-", "");
            // The token is stored with no time limit and checkToken only compares it with the
            // openid, so it keeps working for as long as the server runs. The answer still says
            // expires_in 7200, and WeChat's own OAuth access tokens stop working after that many
            // seconds.
            map(s, "wechatTokens").put(token, openid);
            return new JSONObject().put("access_token", token).put("openid", openid).put("expires_in", 7200)
                    .put("scope", "snsapi_userinfo");
        });
        s.on("connectSns", c -> {
            JSONObject user = c.user();
            if (c.intParam("snsType") != 5) {
                throw new ShopServer.Failure(400, "不支持的账号类型");
            }
            String openid = c.param("snsId");
            checkToken(s, c.param("accessToken"), openid);
            JSONObject owner = owner(s, openid);
            if (owner != null && owner != user) {
                if (c.intParam("force") != 1) {
                    throw new ShopServer.Failure(409, "此微信已绑定其他账号，是否改为绑定当前账号？");
                }
                unbind(owner);
            }
            unbind(user);
            JSONObject account = s.data.getJSONObject("wechatAccounts").getJSONObject(openid);
            if (!user.has("sns_info")) {
                user.put("sns_info", new JSONArray());
            }
            user.getJSONArray("sns_info").put(new JSONObject().put("sns_type", 5).put("sns_id", openid)
                    .put("nickname", account.getString("nickname")).put("token", ""));
            // The gifts this WeChat account took become the user's orders.
            JSONArray orders = s.data.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                if (openid.equals(orders.getJSONObject(i).optString("receiverOpenId"))) {
                    orders.getJSONObject(i).put("uid", user.getInt("uid"));
                }
            }
            return new JSONObject();
        });
        s.on("getWeixinUserInfo", c -> {
            String openid = c.param("openId");
            checkToken(s, c.param("accessToken"), openid);
            return new JSONObject(s.data.getJSONObject("wechatAccounts").getJSONObject(openid).toString());
        });
    }

    /**
     * WeChat's answer when the user agrees to sign in with the account (for tests, which play
     * WeChat): a one-time code for getWeixinAccessToken.
     */
    public static String authorize(ShopServer s, String openid) throws JSONException {
        synchronized (s) {
            if (!s.data.getJSONObject("wechatAccounts").has(openid)) {
                throw new IllegalArgumentException("no WeChat account " + openid);
            }
            String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            map(s, "wechatCodes").put(code, openid);
            return code;
        }
    }

    /** The openid of the WeChat account bound to the user, or null (for tests). */
    public static String boundOpenid(ShopServer s, int uid) throws JSONException {
        synchronized (s) {
            return boundOpenid(s.users.get(uid));
        }
    }

    /** The stored order, or null (for tests). */
    public static JSONObject order(ShopServer s, String id) throws JSONException {
        synchronized (s) {
            return find(s, id);
        }
    }

    /** The openid of the WeChat account bound to the user, or null. */
    static String boundOpenid(JSONObject user) throws JSONException {
        JSONArray accounts = user.optJSONArray("sns_info");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("sns_type") == 5) {
                return accounts.getJSONObject(i).getString("sns_id");
            }
        }
        return null;
    }

    private static JSONObject owner(ShopServer s, String openid) throws JSONException {
        for (JSONObject user : s.users.values()) {
            if (openid.equals(boundOpenid(user))) {
                return user;
            }
        }
        return null;
    }

    private static void unbind(JSONObject user) throws JSONException {
        JSONArray accounts = user.optJSONArray("sns_info");
        for (int i = accounts == null ? -1 : accounts.length() - 1; i >= 0; i--) {
            if (accounts.getJSONObject(i).getInt("sns_type") == 5) {
                accounts.remove(i);
            }
        }
    }

    private static void checkToken(ShopServer s, String token, String openid) throws JSONException {
        if (!openid.equals(map(s, "wechatTokens").optString(token))) {
            throw new ShopServer.Failure(401, "微信授权已失效，请重新授权");
        }
    }

    private static JSONObject map(ShopServer s, String key) throws JSONException {
        if (!s.data.has(key)) {
            s.data.put(key, new JSONObject());
        }
        return s.data.getJSONObject(key);
    }

    private static JSONObject find(ShopServer s, String id) throws JSONException {
        JSONArray orders = s.data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    private static int fare(ShopServer s, JSONObject product) throws JSONException {
        return s.data.getJSONObject("wxGift").getJSONObject("fares").getInt(String.valueOf(product.getInt("type")));
    }

    /**
     * Checks the gift form against the catalogue and the user's data, prices it ((unit price ×
     * quantity) + fare per piece − coupon − points at 100 a yuan, capped by scoreRatio of the
     * amount left; an exclusive coupon goes with the original price) and adds the gift order to
     * "orders" (status 1, unpaid), marking the coupon used and taking the points and the stock.
     */
    private static JSONObject store(ShopServer s, ShopServer.Call c, JSONObject user) throws JSONException {
        JSONObject product = CheckoutMembers.product(s, c.intParam("goodsId"));
        JSONObject sku = CheckoutMembers.sku(product, c.param("unitId"));
        int cityId = c.intParam("cityId");
        CheckoutMembers.checkSoldIn(product, cityId);
        int quantity = c.intParam("quantity");
        CheckoutMembers.checkQuantity(sku, quantity);
        JSONObject rules = s.data.getJSONObject("wxGift");
        JSONObject option = null;
        JSONArray options = rules.getJSONObject("payTypes").getJSONArray("items");
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getInt("value") == c.intParam("payTypeId")) {
                option = options.getJSONObject(i);
            }
        }
        if (option == null) {
            throw new ShopServer.Failure(400, "请选择付款方式");
        }
        if (boundOpenid(user) == null) {
            throw new ShopServer.Failure(400, "微信送礼必须先绑定微信！");
        }
        String greeting = c.params.containsKey("greeting") ? c.param("greeting").trim() : "";
        if (greeting.isEmpty()) {
            throw new ShopServer.Failure(400, "请填写祝福语");
        }
        int couponId = c.params.containsKey("couponId") ? c.intParam("couponId") : 0;
        JSONObject coupon = null;
        if (couponId != 0) {
            if (option.getInt("enableCoupon") == 0) {
                throw new ShopServer.Failure(400, "该付款方式不能使用优惠券");
            }
            coupon = CheckoutMembers.usableCoupon(s, user, couponId, product.getInt("type"));
        }
        double unitPrice = coupon != null && coupon.optInt("exclusive") == 1 ? sku.getDouble("oriPrice") : sku.getDouble("price");
        double goodsFee = unitPrice * quantity;
        double fare = fare(s, product) * quantity;
        double amount = goodsFee + fare;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        String id = CheckoutMembers.newOrderId(s);
        JSONObject order = new JSONObject().put("id", id).put("uid", user.getInt("uid")).put("status", 1)
                .put("wx", true).put("giftType", 1)
                .put("sender", new JSONObject().put("uid", user.getInt("uid")).put("name", user.optString("name"))
                        .put("avatar", user.optString("avatar")))
                .put("goodsId", product.getInt("id")).put("goodsName", product.getString("name"))
                .put("img", product.getString("img")).put("unitId", sku.getString("unitId"))
                .put("unitName", sku.getString("name")).put("cityId", cityId).put("quantity", quantity)
                .put("payTypeId", option.getInt("value")).put("payType", option.getString("label"))
                .put("greeting", greeting).put("showPrice", c.params.containsKey("showPrice") ? c.intParam("showPrice") : 0)
                .put("hideBox", c.params.containsKey("hideBox") ? c.intParam("hideBox") : 0)
                .put("r", c.params.containsKey("r") ? c.param("r") : "").put("time", now)
                .put("expired", System.currentTimeMillis() / 1000 + rules.getInt("expireHours") * 3600L)
                .put("giftCode", "g" + id).put("receivers", new JSONArray());
        if (coupon != null) {
            amount = CheckoutMembers.useCoupon(order, coupon, couponId, amount);
        }
        amount = CheckoutMembers.usePoints(s, c, user, order, option, amount);
        order.put("unitPrice", unitPrice).put("goodsFee", goodsFee).put("shippingFare", fare).put("totalFee", Math.max(0, amount));
        sku.put("stock", sku.getInt("stock") - quantity);
        s.data.getJSONArray("orders").put(order);
        return order;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The gift's state as its sender sees it. */
    private static String state(JSONObject order) throws JSONException {
        int status = order.getInt("status");
        int taken = order.has("receivers") ? order.getJSONArray("receivers").length() : 0;
        if (status == 2 && !order.has("giftOf")) {
            return taken >= order.getInt("quantity") ? "已全部领取" : "待好友领取";
        }
        switch (status) {
            case 1:
                return "待付款";
            case 2:
                return "待发货";
            case 3:
                return "待收货";
            case 5:
                return "待评价";
            case 10:
                return "已取消";
            case 11:
                return "退款中";
            default:
                return "已完成";
        }
    }

    /** One row of getWxOrders in OrderListParser's shape; a received gift shows no price. */
    private static JSONObject row(JSONObject order) throws JSONException {
        int status = order.getInt("status");
        boolean received = order.has("giftOf");
        JSONArray actions = new JSONArray();
        if (!received && status == 1) {
            actions.put(new JSONObject().put("id", 1).put("label", "取消订单")).put(new JSONObject().put("id", 2).put("label", "去付款"));
        }
        return new JSONObject().put("r", order.optString("r")).put("id", order.getString("id")).put("status", state(order))
                .put("isWarning", status == 1 ? 1 : 0).put("totalFee", received ? "" : "￥" + money(order.optDouble("totalFee", 0)))
                .put("statusColor", status == 1 ? 0xFF2C2C : status == 10 ? 0x999999 : 0xFF8800)
                .put("cityId", order.optInt("cityId")).put("canDelete", status == 5 || status == 6 || status == 10 ? 1 : 0)
                .put("isWxOrder", 1).put("orderType", order.optInt("giftType", 1)).put("expired", received ? 0 : order.optLong("expired"))
                .put("goods", new JSONArray().put(new JSONObject().put("title", order.optString("goodsName"))
                        .put("img", order.optString("img")).put("id", order.optInt("goodsId"))
                        .put("desc", order.optString("unitName") + " x" + order.optInt("quantity")).put("uri", "")))
                .put("clientAction", actions);
    }

    /** A gift order in OrderDetailParser's shape (createWxOrder, getWxOrder). */
    static JSONObject view(ShopServer s, JSONObject order) throws JSONException {
        int status = order.getInt("status");
        int quantity = order.getInt("quantity");
        JSONArray receivers = order.optJSONArray("receivers");
        int taken = receivers == null ? 0 : receivers.length();
        String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(order.optLong("expired") * 1000));
        JSONObject view = new JSONObject().put("id", order.getString("id")).put("time", order.optString("time"))
                .put("number", order.getString("id")).put("descUrl", s.data.getJSONObject("wxGift").getString("descUrl"))
                .put("shippingFare", (int) order.optDouble("shippingFare", 0)).put("status", status)
                .put("totalFee", money(order.optDouble("totalFee", 0))).put("clientDesc", state(order))
                .put("showPrice", order.optInt("showPrice")).put("hideGoodsInfo", order.optInt("hideBox"))
                .put("message", order.optString("greeting")).put("totalCnt", quantity).put("receivedCnt", taken)
                .put("expired", order.optLong("expired")).put("enableEdit", 0);
        view.put("goods", new JSONArray().put(new JSONObject().put("id", order.optInt("goodsId"))
                .put("title", order.optString("goodsName")).put("img", order.optString("img"))
                .put("price", order.optDouble("unitPrice", 0)).put("desc", order.optString("unitName")).put("cnt", quantity)));
        JSONArray fees = new JSONArray().put("商品金额：￥" + money(order.optDouble("goodsFee", 0)))
                .put("运费：￥" + money(order.optDouble("shippingFare", 0)));
        if (order.has("couponName")) {
            fees.put(order.getString("couponName") + "：-￥" + money(order.getDouble("couponValue")));
        }
        if (order.has("points")) {
            fees.put("积分抵扣：-￥" + money(order.getDouble("pointsValue")));
        }
        view.put("sections", new JSONArray()
                .put(new JSONObject().put("title", "送礼信息").put("briefs", new JSONArray().put("祝福语：" + order.optString("greeting"))
                        .put("显示价格：" + (order.optInt("showPrice") == 1 ? "是" : "否"))
                        .put("惊喜礼物：" + (order.optInt("hideBox") == 1 ? "是" : "否"))))
                .put(new JSONObject().put("title", "费用").put("briefs", fees)));
        JSONArray actions = new JSONArray();
        if (status == 1) {
            actions.put(new JSONObject().put("id", 1).put("label", "取消订单")).put(new JSONObject().put("id", 2).put("label", "去付款"));
        }
        view.put("clientAction", actions);
        if (status == 2 && !order.has("giftOf") && taken < quantity) {
            view.put("expireTips", "礼物有效期至" + expires + "，过期未领取的部分将退款");
            JSONObject sender = order.getJSONObject("sender");
            String title = sender.optString("name") + "送你一份礼物";
            view.put("share", new JSONObject().put("title", title).put("text", order.optString("greeting"))
                    .put("thumb_url", order.optString("img")).put("pic_url", order.optString("img"))
                    .put("url", s.data.getJSONObject("wxGift").getString("shareUrl") + "?code=" + order.getString("giftCode")));
        }
        JSONArray friends = new JSONArray();
        for (int i = 0; i < taken; i++) {
            JSONObject receiver = receivers.getJSONObject(i);
            friends.put(new JSONObject().put("message", receiver.optString("message")).put("time", receiver.optLong("time"))
                    .put("color", 0x2C8CFF).put("status", 1).put("name", receiver.optString("name"))
                    .put("avatar", receiver.optString("avatar")).put("receiverOrderId", receiver.optString("receiverOrderId")));
        }
        if (friends.length() > 0) {
            view.put("friends", friends);
        }
        return view;
    }
}
