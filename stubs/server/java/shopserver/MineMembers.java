// The StoreApi members of the shop API replacement (ShopServer) for coupons and favourites lists.
// Coupons: "couponCodes" (code -> coupon the code gives; "types" limits it to product types) and
// "userCoupons" (uid -> the coupons a user holds, useStatus 0 unused / 1 used) in coupons.json;
// a coupon past its expireOn is answered as expired (useStatus 2). Favourite products are
// "favorites" (uid -> goods ids, written by the product detail's setGoodsFavorite), favourite
// guides "favoriteStrategies" (uid -> ids of "strategies", mine.json).
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

final class MineMembers {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private MineMembers() {
    }

    static void register(final ShopServer s) {
        s.on("getCoupons", c -> {
            int type = c.intParam("type");
            JSONArray held = userList(s, "userCoupons", c.user());
            List<Object> matching = new ArrayList<Object>();
            for (int i = held.length() - 1; i >= 0; i--) {
                JSONObject coupon = answerCoupon(held.getJSONObject(i));
                if (coupon.getInt("useStatus") == type) {
                    matching.add(coupon);
                }
            }
            return new JSONObject().put("items", page(matching, c.intParam("page"), c.intParam("count")));
        });
        s.on("validatePromotion", c -> {
            JSONObject coupon = codeCoupon(s, c);
            return new JSONObject().put("items", new JSONArray().put(new JSONObject()
                    .put("couponId", coupon.getInt("id")).put("value", coupon.get("value"))
                    .put("exclusive", coupon.optInt("exclusive")).put("minCharge", coupon.optDouble("minCharge", 0))));
        });
        s.on("applyPromotionCode", c -> {
            JSONObject user = c.user();
            JSONObject template = codeCoupon(s, c);
            JSONArray held = userList(s, "userCoupons", user);
            String code = template.getString("code");
            int nextId = 1;
            for (JSONArray list : lists(s.data.getJSONObject("userCoupons"))) {
                for (int i = 0; i < list.length(); i++) {
                    nextId = Math.max(nextId, list.getJSONObject(i).getInt("id") + 1);
                }
            }
            for (int i = 0; i < held.length(); i++) {
                if (code.equals(held.getJSONObject(i).optString("code"))) {
                    throw new ShopServer.Failure(409, "您已兑换过此优惠券");
                }
            }
            JSONObject coupon = new JSONObject(template.toString()).put("id", nextId).put("useStatus", 0)
                    .put("createOn", new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date()));
            held.put(coupon);
            return new JSONObject().put("items", new JSONArray().put(answerCoupon(coupon)));
        });
        s.on("getFavorites", c -> {
            int cityId = c.intParam("cityId");
            JSONArray ids = userList(s, "favorites", c.user());
            JSONArray products = s.data.getJSONArray("products");
            List<Object> items = new ArrayList<Object>();
            for (int i = ids.length() - 1; i >= 0; i--) {
                for (int j = 0; j < products.length(); j++) {
                    JSONObject product = products.getJSONObject(j);
                    if (product.getInt("id") == ids.getInt(i)) {
                        items.add(favoriteItem(product, cityId, c.param("type")));
                    }
                }
            }
            return new JSONObject().put("items", page(items, c.intParam("page"), c.intParam("count")));
        });
        s.on("favoriteGoods", c -> {
            removeIds(userList(s, "favorites", c.user()), c.param("goodsIds"));
            return new JSONObject().put("msg", "OK");
        });
        s.on("getFavoriteStrategies", c -> {
            JSONArray ids = userList(s, "favoriteStrategies", c.user());
            JSONArray strategies = s.data.getJSONArray("strategies");
            List<Object> items = new ArrayList<Object>();
            for (int i = ids.length() - 1; i >= 0; i--) {
                for (int j = 0; j < strategies.length(); j++) {
                    if (strategies.getJSONObject(j).getInt("id") == ids.getInt(i)) {
                        items.add(strategies.getJSONObject(j));
                    }
                }
            }
            return new JSONObject().put("items", page(items, c.intParam("page"), c.intParam("count")));
        });
        s.on("favoriteStrategies", c -> {
            removeIds(userList(s, "favoriteStrategies", c.user()), c.param("ids"));
            return new JSONObject().put("msg", "OK");
        });
    }

    /** The user's array under data[key][uid], created empty on first use. */
    static JSONArray userList(ShopServer s, String key, JSONObject user) throws JSONException {
        if (!s.data.has(key)) {
            s.data.put(key, new JSONObject());
        }
        JSONObject byUser = s.data.getJSONObject(key);
        String uid = String.valueOf(user.getInt("uid"));
        if (!byUser.has(uid)) {
            byUser.put(uid, new JSONArray());
        }
        return byUser.getJSONArray(uid);
    }

    private static List<JSONArray> lists(JSONObject byUser) throws JSONException {
        List<JSONArray> lists = new ArrayList<JSONArray>();
        for (Iterator<String> keys = byUser.keys(); keys.hasNext(); ) {
            lists.add(byUser.getJSONArray(keys.next()));
        }
        return lists;
    }

    /** The coupon the request's code gives (with its "code"), checked against the goods when one is named. */
    private static JSONObject codeCoupon(ShopServer s, ShopServer.Call c) throws JSONException {
        String code = c.param("code").trim().toUpperCase(Locale.US);
        JSONObject codes = s.data.getJSONObject("couponCodes");
        if (!codes.has(code)) {
            throw new ShopServer.Failure(404, "兑换码不存在");
        }
        JSONObject coupon = new JSONObject(codes.getJSONObject(code).toString()).put("code", code);
        if (expired(coupon)) {
            throw new ShopServer.Failure(410, "兑换码已过期");
        }
        String goodsId = c.params.get("goodsId");
        JSONArray types = coupon.optJSONArray("types");
        if (types != null && goodsId != null && !goodsId.isEmpty() && !"0".equals(goodsId)) {
            JSONObject product = product(s, Integer.parseInt(goodsId));
            boolean fits = false;
            for (int i = 0; i < types.length(); i++) {
                fits |= types.getInt(i) == product.getInt("type");
            }
            if (!fits) {
                throw new ShopServer.Failure(403, "此优惠券不适用于该商品（" + coupon.getString("scope") + "）");
            }
        }
        return coupon;
    }

    private static JSONObject product(ShopServer s, int goodsId) throws JSONException {
        JSONArray products = s.data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("id") == goodsId) {
                return products.getJSONObject(i);
            }
        }
        throw new ShopServer.Failure(404, "商品不存在");
    }

    private static boolean expired(JSONObject coupon) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(coupon.getString("expireOn")).before(new Date());
        } catch (ParseException | JSONException e) {
            throw new ShopServer.Failure(500, "优惠券有效期有误");
        }
    }

    /** A held coupon in the shape CouponParser2 reads; a used or expired one is disabled. */
    private static JSONObject answerCoupon(JSONObject held) throws JSONException {
        int status = held.getInt("useStatus") == 1 ? 1 : expired(held) ? 2 : 0;
        long left = 0;
        try {
            left = Math.max(0, (new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(held.getString("expireOn")).getTime()
                    - System.currentTimeMillis()) / 86_400_000L);
        } catch (ParseException e) {
            throw new ShopServer.Failure(500, "优惠券有效期有误");
        }
        return new JSONObject().put("id", held.getInt("id")).put("name", held.getString("name"))
                .put("value", held.get("value")).put("createOn", held.optString("createOn"))
                .put("expire", left).put("expireOn", held.getString("expireOn")).put("scope", held.optString("scope"))
                .put("uri", held.optString("uri")).put("disable", status == 0 ? 0 : 1).put("useStatus", status)
                .put("minCharge", held.optDouble("minCharge", 0)).put("exclusive", held.optInt("exclusive"))
                .put("r", "coupon");
    }

    /** A favourite product in the shape GoodsListParser reads, priced by its first unit. */
    private static JSONObject favoriteItem(JSONObject product, int cityId, String tag) throws JSONException {
        JSONObject sku = product.getJSONArray("skus").getJSONObject(0);
        boolean sold = false;
        JSONArray cities = product.getJSONArray("cityIds");
        for (int i = 0; i < cities.length(); i++) {
            sold |= cities.getInt(i) == cityId;
        }
        return new JSONObject().put("id", product.getInt("id")).put("img", product.getString("img"))
                .put("name", product.getString("name")).put("label", product.optString("brief"))
                .put("unitId", sku.getString("unitId")).put("r", tag)
                .put("price", sku.get("price")).put("oriPrice", sku.get("oriPrice"))
                .put("info1", product.getJSONObject("brand").getString("name"))
                .put("info2", sold ? "" : "本城市暂不配送");
    }

    private static JSONArray page(List<Object> items, int page, int count) {
        JSONArray answer = new JSONArray();
        for (int i = page * count; i < Math.min(items.size(), (page + 1) * count); i++) {
            answer.put(items.get(i));
        }
        return answer;
    }

    /** Drops the comma-separated ids from the user's list. */
    private static void removeIds(JSONArray list, String ids) throws JSONException {
        for (String id : ids.split(",")) {
            for (int i = list.length() - 1; i >= 0; i--) {
                if (String.valueOf(list.get(i)).equals(id.trim())) {
                    list.remove(i);
                }
            }
        }
    }
}
