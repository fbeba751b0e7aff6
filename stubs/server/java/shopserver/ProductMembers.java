// The StoreApi members of the shop API replacement (ShopServer) for the catalogue, favourites, reminders, reviews and questions of products.
// State (products.json): "products" (the catalogue), "brands" (brand id -> title, img, grade), "reviews",
// "consultations" (questions with their answers; the service chat of a user is made of that user's
// questions and the answers), "reminders" (uid -> goods ids), "filters", "regions", "servicePhone";
// "favorites" (uid -> goods ids) is created on first use and read by the mine lists too.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ProductMembers {

    private static final String[] ROOT_CATES = {"", "cake", "flower", "gift"};
    private static final String[] TYPE_LABELS = {"", "蛋糕", "鲜花", "礼品"};

    private ProductMembers() {
    }

    static void register(final ShopServer s) {
        s.on("getProductDetail", c -> detail(s, product(s, c.intParam("itemId")), c.intParam("cityId"), c.params.get("r")));
        s.on("getSimilarGoods", c -> {
            JSONObject product = product(s, c.intParam("itemId"));
            int cityId = c.intParam("cityId");
            JSONArray items = new JSONArray();
            JSONArray products = s.data.getJSONArray("products");
            for (int i = 0; i < products.length() && items.length() < c.intParam("count"); i++) {
                JSONObject other = products.getJSONObject(i);
                if (other.getInt("id") != product.getInt("id") && other.getInt("type") == product.getInt("type") && soldIn(other, cityId)) {
                    JSONObject sku = other.getJSONArray("skus").getJSONObject(0);
                    items.put(new JSONObject().put("id", other.getInt("id")).put("name", other.getString("name"))
                            .put("img", other.getString("img")).put("unitId", sku.getString("unitId"))
                            .put("price", other.getDouble("price")).put("oriPrice", other.getDouble("oriPrice"))
                            .put("brandId", other.getJSONObject("brand").getInt("id")).put("brandName", other.getJSONObject("brand").getString("name"))
                            .put("uri", productUri(other.getInt("id"), cityId)).put("r", c.params.get("r")));
                }
            }
            return new JSONObject().put("title", "相似推荐").put("items", items);
        });
        s.on("getStrategyReference", c -> {
            JSONObject product = product(s, c.intParam("itemId"));
            JSONArray strategies = s.data.optJSONArray("strategies");
            JSONArray items = new JSONArray();
            for (int i = 0; strategies != null && i < strategies.length() && items.length() < c.intParam("type"); i++) {
                if (TYPE_LABELS[product.getInt("type")].equals(strategies.getJSONObject(i).optString("label"))) {
                    items.put(strategies.getJSONObject(i));
                }
            }
            return new JSONObject().put("items", items);
        });
        s.on("getPriceCalc", c -> {
            JSONObject sku = sku(product(s, c.intParam("itemId")), c.param("unitId"));
            // The price line of the unit over the last months: the original price until this month's price.
            JSONArray items = new JSONArray();
            Calendar month = Calendar.getInstance();
            month.add(Calendar.MONTH, -3);
            for (int i = 0; i < 4; i++) {
                double price = i == 3 ? sku.getDouble("price") : sku.getDouble("oriPrice");
                items.put(new JSONObject().put("label", (month.get(Calendar.MONTH) + 1) + "月").put("title", "￥" + money(price))
                        .put("value", money(price)));
                month.add(Calendar.MONTH, 1);
            }
            return new JSONObject().put("items", items);
        });
        s.on("cancelProductReminder", c -> {
            // Read as the reminder state of a sold-out product: 0 none set, 1 set.
            return new JSONObject().put("status", contains(userList(s, "reminders", c.user()), c.intParam("itemId")) ? 1 : 0);
        });
        s.on("setProductReminder", c -> {
            JSONObject product = product(s, c.intParam("itemId"));
            if (stock(product) > 0) {
                throw new ShopServer.Failure(409, "商品有货，无需提醒");
            }
            JSONArray ids = userList(s, "reminders", c.user());
            if (!contains(ids, product.getInt("id"))) {
                ids.put(product.getInt("id"));
            }
            return new JSONObject().put("status", 1);
        });
        s.on("cancelGoodsFavorite", c -> {
            // Read as the favourite state.
            return new JSONObject().put("favo", contains(userList(s, "favorites", c.user()), c.intParam("goodsId")) ? 1 : 0);
        });
        s.on("setGoodsFavorite", c -> {
            int goodsId = product(s, c.intParam("goodsId")).getInt("id");
            JSONArray ids = userList(s, "favorites", c.user());
            boolean favorite = c.intParam("favorite") == 1;
            for (int i = ids.length() - 1; i >= 0; i--) {
                if (ids.getInt(i) == goodsId) {
                    ids.remove(i);
                }
            }
            if (favorite) {
                ids.put(goodsId);
            }
            return new JSONObject().put("favo", favorite ? 1 : 0);
        });
        s.on("getGoodsComments", c -> {
            JSONObject product = product(s, c.intParam("itemId"));
            boolean onlyPic = c.intParam("isOnlyPic") == 1;
            JSONArray reviews = s.data.getJSONArray("reviews");
            List<Object> current = new ArrayList<Object>();
            List<Object> other = new ArrayList<Object>();
            int countAll = 0;
            int countPhoto = 0;
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject review = reviews.getJSONObject(i);
                boolean withPhotos = review.getJSONArray("photos").length() > 0;
                if (review.getInt("goodsId") == product.getInt("id")) {
                    countAll++;
                    countPhoto += withPhotos ? 1 : 0;
                    if (!onlyPic || withPhotos) {
                        current.add(review);
                    }
                } else if (product(s, review.getInt("goodsId")).getInt("type") == product.getInt("type") && (!onlyPic || withPhotos)) {
                    other.add(review);
                }
            }
            int page = c.intParam("page");
            int count = c.intParam("count");
            return new JSONObject()
                    .put("current", new JSONObject().put("title", "本商品评价")
                            .put("count", new JSONObject().put("countAll", countAll).put("countPhoto", countPhoto))
                            .put("items", page(current, page, count)))
                    .put("other", new JSONObject().put("title", "同类商品评价").put("items", page == 0 ? page(other, 0, count) : new JSONArray()));
        });
        s.on("getGoodsConsultations", c -> {
            int goodsId = product(s, c.intParam("goodsId")).getInt("id");
            JSONArray consultations = s.data.getJSONArray("consultations");
            List<Object> items = new ArrayList<Object>();
            for (int i = consultations.length() - 1; i >= 0; i--) {
                if (consultations.getJSONObject(i).getInt("goodsId") == goodsId) {
                    items.add(consultations.getJSONObject(i));
                }
            }
            return page(items, c.intParam("page"), c.intParam("count"));
        });
        s.on("createConsultation", c -> {
            int goodsId = product(s, c.intParam("goodsId")).getInt("id");
            JSONObject user = c.user();
            String content = c.param("content").trim();
            if (content.length() <= 3) {
                throw new ShopServer.Failure(400, "咨询内容太短");
            }
            JSONArray consultations = s.data.getJSONArray("consultations");
            int id = 6001;
            for (int i = 0; i < consultations.length(); i++) {
                id = Math.max(id, consultations.getJSONObject(i).getInt("id") + 1);
            }
            String name = c.params.get("userName");
            consultations.put(new JSONObject().put("id", id).put("goodsId", goodsId).put("uid", user.getInt("uid"))
                    .put("content", content).put("addBy", name == null || name.isEmpty() ? user.optString("name") : name)
                    .put("addOn", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()))
                    .put("addOnMillis", System.currentTimeMillis()).put("response", "").put("responseOn", ""));
            return new JSONObject().put("id", id);
        });
        s.on("getConsultChat", c -> {
            int uid = c.user().getInt("uid");
            int goodsId = c.intParam("goodsId");
            int anchor = c.intParam("anchorId");
            // Each question is message 2 * id, its answer 2 * id + 1; newest first, older than the anchor when one is given.
            List<Object> messages = new ArrayList<Object>();
            JSONArray consultations = s.data.getJSONArray("consultations");
            for (int i = consultations.length() - 1; i >= 0; i--) {
                JSONObject q = consultations.getJSONObject(i);
                if (q.getInt("goodsId") != goodsId || q.optInt("uid") != uid) {
                    continue;
                }
                long asked = q.has("addOnMillis") ? q.getLong("addOnMillis") : time(q.getString("addOn"));
                if (!q.getString("response").isEmpty() && (anchor == 0 || 2 * q.getInt("id") + 1 < anchor)) {
                    messages.add(new JSONObject().put("id", 2 * q.getInt("id") + 1).put("add_on", time(q.getString("responseOn")))
                            .put("type", "text").put("content", q.getString("response")).put("is_response", 1));
                }
                if (anchor == 0 || 2 * q.getInt("id") < anchor) {
                    messages.add(new JSONObject().put("id", 2 * q.getInt("id")).put("add_on", asked)
                            .put("type", "text").put("content", q.getString("content")).put("is_response", 0));
                }
            }
            return new JSONObject().put("serviceNumber", s.data.optString("servicePhone")).put("items", page(messages, 0, c.intParam("count")));
        });
        s.on("getPresaleCalendar", c -> {
            JSONObject product = product(s, c.intParam("goodsId"));
            JSONObject sku = sku(product, c.param("unitId"));
            JSONObject presale = product.optJSONObject("presale");
            if (presale == null) {
                throw new ShopServer.Failure(404, "此商品不支持预售");
            }
            // Days from fromDays on, each at noon.
            JSONArray items = new JSONArray();
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 12);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.add(Calendar.DAY_OF_MONTH, presale.getInt("fromDays"));
            String first = null;
            SimpleDateFormat value = new SimpleDateFormat("yyyyMMdd", Locale.US);
            for (int i = 0; i < presale.getInt("days"); i++) {
                String date = value.format(day.getTime());
                first = first == null ? date : first;
                items.put(new JSONObject().put("label", i < presale.getInt("earlyDays") ? "早鸟" : "").put("value", date)
                        .put("price", money(sku.getDouble("price") - presaleSubsidy(presale, i))).put("timestamp", day.getTimeInMillis() / 1000));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            return new JSONObject().put("r", first).put("items", items);
        });
        s.on("getFilters", c -> {
            JSONObject filters = s.data.getJSONObject("filters");
            JSONArray groups = filters.optJSONArray(c.param("cate"));
            if (groups == null) {
                throw new ShopServer.Failure(404, "没有这个分类");
            }
            int cityId = cityOf(s, c.intParam("regionId"));
            if (cityId != 0) {
                // Only brands that sell in the region's city (a district's city) are offered.
                groups = new JSONArray(groups.toString());
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    if ("brand".equals(group.getString("selectKey"))) {
                        JSONArray kept = new JSONArray();
                        for (int j = 0; j < group.getJSONArray("items").length(); j++) {
                            JSONObject brand = group.getJSONArray("items").getJSONObject(j);
                            if (brandSellsIn(s, brand.getInt("value"), cityId)) {
                                kept.put(brand);
                            }
                        }
                        group.put("items", kept);
                    }
                }
            }
            return new JSONObject().put("filter", groups).put("toggleFilter", filters.getJSONObject("toggle"));
        });
        s.on("getCountyDivisions", c -> {
            JSONObject regions = s.data.getJSONObject("regions");
            if (regions.getString("timeStamp").equals(c.params.get("timeStamp"))) {
                return new JSONObject().put("timeStamp", regions.getString("timeStamp"));
            }
            return regions;
        });
    }

    /** The detail page of a product for a city, in the shape ProductParser2 reads. */
    private static JSONObject detail(ShopServer s, JSONObject p, int cityId, String r) throws JSONException {
        int id = p.getInt("id");
        int stock = stock(p);
        JSONObject meta = new JSONObject().put("autoExpandBrand", 1).put("autoExpandComment", 1).put("autoExpandDetail", 0)
                .put("showPriceChart", p.getJSONArray("skus").length() > 1 ? 1 : 0).put("showPriceCalendar", p.has("presale") ? 1 : 0)
                .put("priceCalendarLabel", p.has("presale") ? p.getJSONObject("presale").getString("label") : "")
                .put("showShipping", 1).put("weixinPresent", 0).put("showStrategy", 1).put("showSimilarProduct", 1);
        int favoCount = 0;
        JSONArray favorers = s.data.has("favorites") ? s.data.getJSONObject("favorites").names() : null;
        for (int i = 0; favorers != null && i < favorers.length(); i++) {
            favoCount += contains(s.data.getJSONObject("favorites").getJSONArray(favorers.getString(i)), id) ? 1 : 0;
        }
        JSONObject info = new JSONObject().put("id", id).put("name", p.getString("name")).put("title", p.optString("tag"))
                .put("brief", p.optString("brief")).put("rootCate", ROOT_CATES[p.getInt("type")]).put("cartStatus", 0)
                .put("imgs", p.getJSONArray("images")).put("saleStatus", soldIn(p, cityId) ? 0 : 1).put("favoCnt", favoCount)
                .put("categoryId", p.getInt("type")).put("mUrl", "http://127.0.0.1/m/product/" + id).put("shareDesc", p.optString("shareDesc"));
        JSONObject skus = new JSONObject();
        JSONArray values = new JSONArray();
        String defaultUnit = "";
        for (int i = 0; i < p.getJSONArray("skus").length(); i++) {
            JSONObject sku = p.getJSONArray("skus").getJSONObject(i);
            if (defaultUnit.isEmpty() && sku.getInt("stock") > 0) {
                defaultUnit = sku.getString("unitId");
            }
            skus.put("1:" + (i + 1), new JSONObject().put("unitId", sku.getString("unitId")).put("skuDescription", sku.optString("desc"))
                    .put("price", sku.getDouble("price")).put("oriPrice", sku.getDouble("oriPrice")).put("stockCnt", sku.getInt("stock"))
                    .put("img", sku.optString("img")).put("supportCustom", 0).put("minOrderCnt", sku.getInt("min")).put("maxOrderCnt", sku.getInt("max")));
            values.put(new JSONObject().put("valueId", i + 1).put("valueName", sku.getString("name")));
        }
        JSONObject skuInfo = new JSONObject().put("totalSoldCnt", 0).put("totalStockCnt", stock).put("defaultUnitId", defaultUnit).put("skus", skus)
                .put("props", new JSONArray().put(new JSONObject().put("propId", 1).put("propName", p.getInt("type") == 2 ? "枝数" : "规格").put("values", values)));
        JSONObject brand = p.getJSONObject("brand");
        JSONObject brandExtra = s.data.getJSONObject("brands").optJSONObject(String.valueOf(brand.getInt("id")));
        JSONObject brandInfo = new JSONObject().put("id", brand.getInt("id")).put("name", brand.getString("name"))
                .put("title", brandExtra == null ? "" : brandExtra.optString("title")).put("img", brandExtra == null ? "" : brandExtra.optString("img"))
                .put("grade", brandExtra == null ? new JSONArray() : brandExtra.optJSONArray("grade"))
                .put("action", new JSONObject().put("label", "品牌馆").put("uri", "http://127.0.0.1/brand/" + brand.getInt("id")));
        JSONArray reviews = s.data.getJSONArray("reviews");
        JSONArray latest = new JSONArray();
        int count = 0;
        double rates = 0;
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject review = reviews.getJSONObject(i);
            if (review.getInt("goodsId") == id) {
                count++;
                rates += review.getDouble("rate");
                if (latest.length() < 2) {
                    latest.put(review);
                }
            }
        }
        JSONObject shippingAction = new JSONObject().put("label", "配送范围").put("color", 3355443).put("uri", "http://127.0.0.1/delivery/" + cityId);
        JSONObject promiseInfo = new JSONObject().put("label", "服务承诺").put("uri", "");
        JSONArray promises = new JSONArray();
        for (int i = 0; i < p.getJSONArray("promises").length(); i++) {
            JSONObject promise = p.getJSONArray("promises").getJSONObject(i);
            promises.put(new JSONObject().put("label", promise.getString("label")).put("content", promise.getString("content"))
                    .put("uri", promise.getString("uri")).put("enable", promise.getInt("showTop")));
        }
        promiseInfo.put("items", promises);
        JSONArray operations = new JSONArray();
        for (int i = 0; i < p.getJSONArray("shopInfo").length(); i++) {
            JSONObject row = p.getJSONArray("shopInfo").getJSONObject(i);
            operations.put(new JSONObject().put("label", row.getString("label")).put("icon", row.getString("icon"))
                    .put("uri", row.getString("uri")).put("color", row.getLong("color")));
        }
        JSONObject answer = new JSONObject().put("sysTime", System.currentTimeMillis() / 1000).put("r", r == null ? "" : r)
                .put("metadata", meta).put("productInfo", info).put("labelInfo", p.getJSONArray("labels")).put("operationInfo", operations)
                .put("skuInfo", skuInfo).put("brandInfo", brandInfo)
                .put("shippingInfo", new JSONObject().put("label", p.getString("shipping")).put("action", shippingAction))
                .put("commentInfo", new JSONObject().put("score", count == 0 ? 0 : Math.round(rates / count * 10) / 10.0).put("count", count).put("items", latest))
                .put("productDetailInfo", new JSONObject().put("items", p.getJSONArray("detail")))
                .put("consultInfo", new JSONObject().put("uri", p.optString("consultUri")))
                .put("orderInfo", new JSONObject().put("askPresentUri", "").put("orderUri", "").put("weixinPresentUri", ""))
                .put("promiseInfo", promiseInfo)
                .put("productParamsInfo", new JSONObject().put("items", p.getJSONArray("params")));
        if (!p.getString("shippingTime").isEmpty()) {
            answer.put("shippingTimeInfo", new JSONObject().put("label", p.getString("shippingTime")));
        }
        if (p.has("shippingFare")) {
            answer.put("shippingFareInfo", p.getJSONObject("shippingFare"));
        }
        return answer;
    }

    static JSONObject product(ShopServer s, int id) throws JSONException {
        JSONArray products = s.data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("id") == id) {
                return products.getJSONObject(i);
            }
        }
        throw new ShopServer.Failure(404, "商品不存在");
    }

    private static JSONObject sku(JSONObject product, String unitId) throws JSONException {
        for (int i = 0; i < product.getJSONArray("skus").length(); i++) {
            if (product.getJSONArray("skus").getJSONObject(i).getString("unitId").equals(unitId)) {
                return product.getJSONArray("skus").getJSONObject(i);
            }
        }
        throw new ShopServer.Failure(404, "没有这个规格");
    }

    private static int stock(JSONObject product) throws JSONException {
        int stock = 0;
        for (int i = 0; i < product.getJSONArray("skus").length(); i++) {
            stock += product.getJSONArray("skus").getJSONObject(i).getInt("stock");
        }
        return stock;
    }

    private static boolean soldIn(JSONObject product, int cityId) throws JSONException {
        return contains(product.getJSONArray("cityIds"), cityId);
    }

    /** The city of a district in "regions", or the id itself when it is no district's. */
    private static int cityOf(ShopServer s, int regionId) throws JSONException {
        JSONArray provinces = s.data.getJSONObject("regions").getJSONArray("items");
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONArray counties = cities.getJSONObject(j).getJSONArray("counties");
                for (int k = 0; k < counties.length(); k++) {
                    if (counties.getJSONObject(k).getInt("id") == regionId) {
                        return cities.getJSONObject(j).getInt("id");
                    }
                }
            }
        }
        return regionId;
    }

    private static boolean brandSellsIn(ShopServer s, int brandId, int cityId) throws JSONException {
        JSONArray products = s.data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getJSONObject("brand").getInt("id") == brandId && soldIn(products.getJSONObject(i), cityId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    /** The user's list under key in s.data (uid -> ids), created on first use. */
    private static JSONArray userList(ShopServer s, String key, JSONObject user) throws JSONException {
        if (!s.data.has(key)) {
            s.data.put(key, new JSONObject());
        }
        JSONObject lists = s.data.getJSONObject(key);
        String uid = String.valueOf(user.getInt("uid"));
        if (!lists.has(uid)) {
            lists.put(uid, new JSONArray());
        }
        return lists.getJSONArray(uid);
    }

    private static JSONArray page(List<Object> items, int page, int count) {
        JSONArray answer = new JSONArray();
        for (int i = page * count; i < Math.min(items.size(), (page + 1) * count); i++) {
            answer.put(items.get(i));
        }
        return answer;
    }

    private static String productUri(int id, int cityId) {
        return "cakecake://product?intent=%7B%22itemId%22%3A" + id + "%2C%22cityId%22%3A" + cityId + "%7D";
    }

    /** The subsidy on presale day i (0 is the first): early days get the bigger one; none without a presale. */
    static double presaleSubsidy(JSONObject presale, int i) throws JSONException {
        return presale == null ? 0 : i < presale.getInt("earlyDays") ? presale.getDouble("earlySubsidy") : presale.getDouble("subsidy");
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new ShopServer.Failure(500, "时间有误");
        }
    }
}
