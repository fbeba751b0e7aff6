// The StoreApi members of the shop API replacement (ShopServer) for review forms and reviews. A review
// of a received order (status 5) is kept in s.data "reviews", where getGoodsComments lists the product's
// reviews; the order then counts as reviewed (status 6, with its commentId) and the user earns the
// form's points once. Photos must be files uploaded to this server (BridgeMembers "upload").
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

final class ReviewMembers {

    /** Status of a received order waiting for its review, and of a completed one (see OrderMembers). */
    static final int TO_REVIEW = 5;
    static final int REVIEWED = 6;

    private ReviewMembers() {
    }

    static void register(final ShopServer s) {
        s.on("getOrderComments", c -> {
            JSONObject order = OrderMembers.own(s, c);
            JSONArray comments = new JSONArray();
            JSONArray reviews = s.data.getJSONArray("reviews");
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject review = reviews.getJSONObject(i);
                if (order.getString("id").equals(review.optString("orderId"))) {
                    comments.put(new JSONObject().put("id", review.getInt("id")).put("content", review.getString("content"))
                            .put("addOn", review.getString("addOn")).put("anonymous", review.getInt("anonymous"))
                            .put("photos", review.getJSONArray("photos")).put("rate", review.getJSONObject("rates")));
                }
            }
            return new JSONObject().put("comments", comments);
        });
        s.on("createOrderComment", c -> {
            JSONObject user = c.user();
            JSONObject order = OrderMembers.own(s, c);
            if (order.has("commentId")) {
                throw new ShopServer.Failure(409, "该订单已评价");
            }
            if (order.getInt("status") != TO_REVIEW) {
                throw new ShopServer.Failure(403, "订单确认收货后才能评价");
            }
            checkItem(c, order);
            JSONObject review = new JSONObject().put("id", nextId(s)).put("goodsId", order.getInt("goodsId"))
                    .put("uid", user.getInt("uid")).put("orderId", order.getString("id"))
                    .put("cityId", order.getInt("cityId")).put("cityName", CheckoutMembers.city(s, order.getInt("cityId")).getString("name"))
                    .put("skuDescription", order.optString("unitName")).put("response", "");
            fill(s, c, user, review, labels(s, order.getInt("goodsId")));
            JSONArray reviews = new JSONArray().put(review);
            JSONArray old = s.data.getJSONArray("reviews");
            for (int i = 0; i < old.length(); i++) {
                reviews.put(old.get(i));
            }
            s.data.put("reviews", reviews);
            order.put("status", REVIEWED).put("commentId", review.getInt("id"));
            user.put("score", user.optInt("score") + s.data.getInt("reviewPoints"));
            return new JSONObject().put("id", review.getInt("id"));
        });
        s.on("updateComment", c -> {
            JSONObject user = c.user();
            JSONArray reviews = s.data.getJSONArray("reviews");
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject review = reviews.getJSONObject(i);
                if (review.getInt("id") == c.intParam("commentId") && review.getInt("uid") == user.getInt("uid")
                        && review.has("orderId")) {
                    fill(s, c, user, review, labels(s, review.getInt("goodsId")));
                    return new JSONObject().put("id", review.getInt("id"));
                }
            }
            throw new ShopServer.Failure(404, "没有这条评价");
        });
    }

    /** getCommentForm(itemId, orderId): the points a review earns (none once reviewed) and the labels of the rated rows. */
    static JSONObject commentForm(ShopServer s, ShopServer.Call c) throws JSONException {
        JSONObject order = OrderMembers.own(s, c);
        boolean earns = order.getInt("status") == TO_REVIEW;
        if (!earns && !order.has("commentId")) {
            throw new ShopServer.Failure(403, "订单确认收货后才能评价");
        }
        checkItem(c, order);
        return new JSONObject().put("score", earns ? s.data.getInt("reviewPoints") : 0)
                .put("scoreDesc", earns ? "积分在评价提交后到账" : "").put("items", labels(s, order.getInt("goodsId")));
    }

    /** The reviewed item (itemId) must be the order's product. */
    private static void checkItem(ShopServer.Call c, JSONObject order) throws JSONException {
        if (c.intParam("itemId") != order.getInt("goodsId")) {
            throw new ShopServer.Failure(400, "订单中没有这件商品");
        }
    }

    /** Takes the text, ratings, anonymity and photos of the request into the review, checking them. */
    private static void fill(ShopServer s, ShopServer.Call c, JSONObject user, JSONObject review, JSONObject labels)
            throws JSONException {
        String content = c.param("content").trim();
        if (content.isEmpty()) {
            throw new ShopServer.Failure(400, "还是说点什么吧");
        }
        if (content.length() > 200) {
            throw new ShopServer.Failure(400, "评价不能超过200字");
        }
        JSONObject given = new JSONObject(c.param("rates"));
        JSONObject rates = new JSONObject();
        int sum = 0;
        for (Iterator<String> keys = labels.keys(); keys.hasNext(); ) {
            String key = keys.next();
            int rate = (int) given.optDouble(key, 0);
            if (rate < 1 || rate > 5) {
                throw new ShopServer.Failure(400, "您还有未评分的项目");
            }
            rates.put(key, rate);
            sum += rate;
        }
        JSONArray photos = new JSONArray();
        String uploaded = s.baseUrl() + "/files/";
        JSONObject uploads = s.data.optJSONObject("uploads");
        for (String url : c.params.containsKey("images") ? c.param("images").split(",") : new String[0]) {
            if (url.isEmpty()) {
                continue;
            }
            JSONObject file = !url.startsWith(uploaded) || uploads == null ? null : uploads.optJSONObject(url.substring(uploaded.length()));
            if (file == null || file.getInt("uid") != user.getInt("uid")) {
                throw new ShopServer.Failure(400, "图片没有上传成功");
            }
            photos.put(url);
        }
        boolean anonymous = c.intParam("anonymous") == 1;
        review.put("content", content).put("rates", rates).put("rate", Math.round(sum / (float) rates.length()))
                .put("anonymous", anonymous ? 1 : 0).put("addBy", anonymous ? "匿名用户" : user.optString("name"))
                .put("avatar", anonymous ? "" : user.optString("avatar")).put("photos", photos)
                .put("addOn", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
    }

    /** The rated rows of the product's type, by key (desc, shipping, service, special). */
    private static JSONObject labels(ShopServer s, int goodsId) throws JSONException {
        int type = ProductMembers.product(s, goodsId).getInt("type");
        return s.data.getJSONObject("reviewLabels").getJSONObject(String.valueOf(type));
    }

    private static int nextId(ShopServer s) throws JSONException {
        JSONArray reviews = s.data.getJSONArray("reviews");
        int id = 5001;
        for (int i = 0; i < reviews.length(); i++) {
            id = Math.max(id, reviews.getJSONObject(i).getInt("id") + 1);
        }
        return id;
    }
}
