// The StoreApi members that the shop API replacement (ShopServer) answers, each doing its work
// from the request and the server's in-memory state.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Members {

    private Members() {
    }

    static void register(final ShopServer s) {
        AccountMembers.register(s);
        CityMembers.register(s);
        ProductMembers.register(s);
        CheckoutMembers.register(s);
        PayMembers.register(s);
        OrderMembers.register(s);
        ReviewMembers.register(s);
        GiftMembers.register(s);
        MineMembers.register(s);
        BridgeMembers.register(s);
        s.on("getUser", c -> {
            JSONObject user = c.user();
            if (user.getInt("uid") != c.intParam("uid")) {
                throw new ShopServer.Failure(403, "用户信息不符");
            }
            return loginJson(user, c.token);
        });
        s.on("uploadLocation", c -> {
            double lat = Double.parseDouble(c.param("latitude"));
            double lng = Double.parseDouble(c.param("longitude"));
            JSONArray cities = s.data.getJSONArray("cities");
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                double d = Math.pow(city.getDouble("lat") - lat, 2) + Math.pow(city.getDouble("lng") - lng, 2);
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            return new JSONObject().put("city_code", nearest.getInt("id")).put("city", nearest.getString("name"));
        });
        s.on("getCommentForm", c -> {
            if (c.params.containsKey("tag")) {
                return new JSONObject().put("items", s.data.getJSONArray("giftCategories"));
            }
            return ReviewMembers.commentForm(s, c);
        });
        s.on("getScore", c -> {
            int score = c.user().optInt("score");
            return new JSONObject().put("score", score).put("tip", score > 0 ? "积分可抵现" : "");
        });
        s.on("getOrderCount", c -> {
            int uid = c.user().getInt("uid");
            JSONObject counts = new JSONObject();
            JSONArray orders = s.data.getJSONArray("orders");
            for (String status : c.param("status").split(",")) {
                int n = 0;
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    if (order.getInt("uid") == uid && !order.optBoolean("hidden") && String.valueOf(order.getInt("status")).equals(status)) {
                        n++;
                    }
                }
                counts.put(status, n);
            }
            return counts;
        });
    }

    /** A user in the shape LoginParser reads. */
    static JSONObject loginJson(JSONObject user, String token) throws JSONException {
        return new JSONObject().put("tok", token).put("uid", user.getInt("uid")).put("name", user.optString("name"))
                .put("avatar", user.optString("avatar")).put("phone", user.optString("phone"))
                .put("phone_verified", user.optString("phone").isEmpty() ? 0 : 1).put("email", user.optString("email"))
                .put("email_verified", user.optInt("email_verified")).put("city_code", user.optInt("city_code")).put("is_register", 1)
                .put("sns_info", user.optJSONArray("sns_info"));
    }
}
