// The StoreApi members of the shop API replacement (ShopServer) for order forms, prices, consignees, contacts, stores, invoices and order creation.
// Reads the catalogue ("products"), the users' coupons ("userCoupons", "couponCodes") and its own
// checkout.json: the region tree with each county's fare ("deliveryRegions"), the pay types of delivery
// (SH) and pickup (ZT) ("payOptions"), delivery times and days, add-ons per product type, invoice
// types per product type, pickup stores and searchable places per city, and the saved consignees
// and contacts per user. createOrder adds the order to "orders" (status 1, unpaid) with the fields
// listed at store(); orderView() answers an order in OrderParser's shape.
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

final class CheckoutMembers {

    private CheckoutMembers() {
    }

    static void register(final ShopServer s) {
        s.on("getOrderForm", c -> {
            JSONObject product = product(s, c.intParam("goodsId"));
            JSONObject sku = sku(product, c.param("unitId"));
            int cityId = c.intParam("cityId");
            checkSoldIn(product, cityId);
            JSONObject user = optUser(s, c);
            int type = product.getInt("type");
            JSONObject form = new JSONObject().put("r", c.params.containsKey("r") ? c.param("r") : "")
                    .put("goodsId", product.getInt("id")).put("price", sku.getDouble("price"))
                    .put("oriPrice", sku.getDouble("oriPrice")).put("skuPrice", sku.getDouble("oriPrice"))
                    .put("orderType", type).put("productName", product.getString("name"))
                    .put("notice", product.has("presale") ? "预售商品，请选择送达日期" : "")
                    .put("showCoupon", 1).put("showContact", 1).put("showConsignee", 1)
                    .put("userScoreTotal", user == null ? 0 : user.optInt("score"))
                    .put("userScoreRatio", s.data.getDouble("scoreRatio")).put("pic", product.getString("img"))
                    .put("isPresale", product.has("presale") ? 1 : 0).put("enableInvoice", 1)
                    .put("remarkPlaceholder", "如有特殊要求请在这里留言");
            JSONObject options = s.data.getJSONObject("payOptions");
            JSONObject pdType = new JSONObject().put("nonLocal", nonLocal(product) ? 1 : 0)
                    .put("tip", nonLocal(product) ? "全国快递配送" : "同城配送").put("SH", options.getJSONObject("SH"));
            if (!nonLocal(product) && storeGroups(s, cityId, type, null).length() > 0) {
                pdType.put("ZT", options.getJSONObject("ZT"));
            }
            form.put("pdType", pdType);
            JSONArray dates = new JSONArray();
            for (JSONObject day : days(s, product)) {
                dates.put(new JSONObject(day.toString()).put("price", unitPrice(sku, null, day)));
            }
            form.put("shipping", new JSONObject().put("tip", "请选择送达时间").put("title", "送达时间")
                    .put("ztTip", "请在营业时间内到店自提").put("ztTitle", "自提时间")
                    .put("time", s.data.getJSONArray("shippingTimes")).put("date", dates));
            JSONObject accessories = new JSONObject(s.data.getJSONObject("accessories").getJSONObject(String.valueOf(type)).toString());
            form.put((String) accessories.remove("key"), accessories);
            JSONArray coupons = new JSONArray();
            if (user != null) {
                JSONArray held = MineMembers.userList(s, "userCoupons", user);
                for (int i = 0; i < held.length(); i++) {
                    coupons.put(couponJson(held.getJSONObject(i), type));
                }
            }
            form.put("coupons", new JSONObject().put("tip", coupons.length() == 0 ? "暂无可用优惠券" : "").put("items", coupons));
            if (user != null) {
                JSONArray consignees = MineMembers.userList(s, "consignees", user);
                for (int i = consignees.length() - 1; i >= 0; i--) {
                    JSONObject consignee = consignees.getJSONObject(i);
                    if (nonLocal(product) || consignee.getInt("cityId") == cityId) {
                        JSONObject county = county(s, consignee.getInt("cityId"), consignee.getInt("countyId"), null);
                        form.put("consignee", consigneeJson(consignee).put("shippingFare", fare(product, county))
                                .put("tip", fareTip(county)));
                        break;
                    }
                }
                JSONArray contacts = MineMembers.userList(s, "contacts", user);
                if (contacts.length() > 0) {
                    JSONObject contact = contacts.getJSONObject(contacts.length() - 1);
                    form.put("contact", new JSONObject().put("id", contact.getInt("id")).put("name", contact.getString("name"))
                            .put("phone", contact.getString("phone")).put("tip", "订购人将收到订单短信"));
                }
            }
            if (!form.has("consignee")) {
                form.put("consigneeTip", "请填写收货人信息");
            }
            return form;
        });
        s.on("getProductPrice", c -> {
            JSONObject product = product(s, Integer.parseInt(c.param("goodsId")));
            JSONObject sku = sku(product, c.param("unitId"));
            checkSoldIn(product, c.intParam("cityId"));
            checkQuantity(sku, c.intParam("quantity"));
            int date = c.intParam("timeId");
            JSONObject day = date < 0 ? null : day(s, product, date);
            if (date >= 0 && day == null) {
                throw new ShopServer.Failure(400, "该日期不可配送");
            }
            int payTypeId = c.intParam("payTypeId");
            JSONObject option = payTypeId < 0 ? null : payOption(s, payTypeId);
            double price = unitPrice(sku, option, day);
            return new JSONObject().put("oriPrice", sku.getDouble("oriPrice")).put("skuPrice", sku.getDouble("oriPrice"))
                    .put("price", price).put("hasPrivilege", price < sku.getDouble("price") ? 1 : 0);
        });
        s.on("getProductCities", c -> {
            JSONObject product = product(s, Integer.parseInt(c.param("goodsId")));
            sku(product, c.param("unitId"));
            return new JSONObject().put("items", product.getJSONArray("cityIds"));
        });
        s.on("getCustomPlan", c -> {
            JSONObject plans = s.data.optJSONObject("customPlans");
            String id = c.param("customizeId");
            if (plans == null || !plans.has(id) || plans.getJSONObject(id).getInt("uid") != c.user().getInt("uid")) {
                throw new ShopServer.Failure(404, "没有这个定制方案");
            }
            plans.remove(id);
            return new JSONObject();
        });
        s.on("getInvoice", c -> {
            JSONObject product = product(s, Integer.parseInt(c.param("goodsId")));
            return new JSONObject().put("items", s.data.getJSONObject("invoiceTypes").getJSONArray(String.valueOf(product.getInt("type"))));
        });
        s.on("getSpecialStores", c -> {
            JSONObject product = product(s, c.intParam("goodsId"));
            int cityId = c.intParam("cityId");
            JSONArray groups = storeGroups(s, cityId, product.getInt("type"), c.params.get("keyword"));
            if (groups.length() == 0) {
                throw new ShopServer.Failure(404, "该城市暂无可自提的门店");
            }
            JSONObject city = city(s, cityId);
            return new JSONObject().put("cityName", city.getString("name"))
                    .put("cityCenter", city.getDouble("lng") + "," + city.getDouble("lat")).put("zoomLevel", 12)
                    .put("storeGroups", groups);
        });
        s.on("searchPlaces", c -> {
            String text = c.param("address").trim();
            JSONArray places = s.data.getJSONObject("places").optJSONArray(c.param("cityId"));
            JSONArray results = new JSONArray();
            for (int i = 0; places != null && i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (!text.isEmpty() && (place.getString("name").contains(text) || place.getString("address").contains(text))) {
                    results.put(new JSONObject().put("name", place.getString("name")).put("address", place.getString("address"))
                            .put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
                }
            }
            return new JSONObject().put("results", results);
        });
        s.on("deleteContact", c -> s.data.getJSONObject("deliveryRegions"));
        s.on("getShippingFare", c -> {
            JSONObject product = product(s, c.intParam("goodsId"));
            int cityId = c.intParam("cityId");
            checkSoldIn(product, cityId);
            JSONObject county = county(s, cityId, c.intParam("countyId"), null);
            if (county == null) {
                throw new ShopServer.Failure(400, "请选择配送区域");
            }
            if (c.params.get("street") == null || c.param("street").trim().isEmpty()) {
                throw new ShopServer.Failure(400, "请输入街道地址");
            }
            return new JSONObject().put("shippingFare", fare(product, county)).put("tip", fareTip(county))
                    .put("coord", county.getString("coord"));
        });
        s.on("getConsignees", c -> {
            JSONArray answer = new JSONArray();
            JSONArray held = MineMembers.userList(s, "consignees", c.user());
            for (int i = held.length() - 1; i >= 0; i--) {
                answer.put(consigneeJson(held.getJSONObject(i)));
            }
            return new JSONObject().put("consignees", answer);
        });
        s.on("addConsignee", c -> {
            JSONArray held = MineMembers.userList(s, "consignees", c.user());
            JSONObject consignee = readConsignee(s, c, new JSONObject().put("id", nextId(held)));
            held.put(consignee);
            return consigneeJson(consignee);
        });
        s.on("updateConsignee", c -> {
            JSONArray held = MineMembers.userList(s, "consignees", c.user());
            int index = indexOf(held, c.intParam("id"), "没有这个收货地址");
            JSONObject consignee = readConsignee(s, c, new JSONObject().put("id", c.intParam("id")));
            held.remove(index);
            held.put(consignee);
            return consigneeJson(consignee);
        });
        s.on("getContacts", c -> {
            JSONArray answer = new JSONArray();
            JSONArray held = MineMembers.userList(s, "contacts", c.user());
            for (int i = held.length() - 1; i >= 0; i--) {
                answer.put(held.getJSONObject(i));
            }
            return answer;
        });
        s.on("addContact", c -> {
            JSONArray held = MineMembers.userList(s, "contacts", c.user());
            JSONObject contact = readContact(c).put("id", nextId(held));
            held.put(contact);
            return contact;
        });
        s.on("updateContact", c -> {
            JSONArray held = MineMembers.userList(s, "contacts", c.user());
            int index = indexOf(held, c.intParam("id"), "没有这个订购人");
            JSONObject contact = readContact(c).put("id", c.intParam("id"));
            held.remove(index);
            held.put(contact);
            return contact;
        });
        s.on("createOrder", c -> {
            JSONObject user = c.user();
            return orderView(s, store(s, c, user));
        });
    }

    /**
     * Checks the submitted form against the catalogue and the user's data, prices it (unit price
     * of the pay type × quantity + fare + invoice fee + add-on fee − coupon − points at 100 a
     * yuan, capped by scoreRatio of the amount left) and adds the order to "orders". The user's
     * coupon is marked used, the points are taken from the user and the stock from the unit.
     */
    private static JSONObject store(ShopServer s, ShopServer.Call c, JSONObject user) throws JSONException {
        JSONObject product = product(s, c.intParam("goodsId"));
        JSONObject sku = sku(product, c.param("unitId"));
        int cityId = c.intParam("cityId");
        checkSoldIn(product, cityId);
        int quantity = c.intParam("quantity");
        checkQuantity(sku, quantity);
        JSONObject option = payOption(s, c.intParam("payTypeId"));
        boolean pickup = "ZT".equals(option.getString("mode"));
        JSONObject order = new JSONObject().put("id", newOrderId(s)).put("uid", user.getInt("uid")).put("status", 1)
                .put("goodsId", product.getInt("id")).put("goodsName", product.getString("name"))
                .put("img", product.getString("img")).put("unitId", sku.getString("unitId"))
                .put("unitName", sku.getString("name")).put("cityId", cityId).put("quantity", quantity)
                .put("deliveryMode", pickup ? "ZT" : "SH").put("payTypeId", option.getInt("value"))
                .put("payType", option.getString("label")).put("anonymous", c.params.containsKey("anonymous") ? c.intParam("anonymous") : 0)
                .put("remark", c.params.containsKey("remark") ? c.param("remark") : "")
                .put("r", c.params.containsKey("r") ? c.param("r") : "")
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        double fare = 0;
        if (pickup) {
            JSONObject store = store(s, cityId, product.getInt("type"), c.params.containsKey("limit") ? c.intParam("limit") : 0);
            if (store == null) {
                throw new ShopServer.Failure(400, "请填写门店信息");
            }
            order.put("store", store);
        } else {
            String name = c.params.get("consigneeName");
            if (name == null || name.trim().isEmpty() || !c.params.containsKey("consigneeCityId")) {
                throw new ShopServer.Failure(400, "请填写收货信息");
            }
            int consigneeCity = c.intParam("consigneeCityId");
            if (!nonLocal(product) && consigneeCity != cityId) {
                throw new ShopServer.Failure(400, "收货地址不在配送范围内");
            }
            JSONObject county = county(s, consigneeCity, c.intParam("consigneeCountyId"), c.params.get("consigneeCounty"));
            if (county == null) {
                throw new ShopServer.Failure(400, "请选择配送区域");
            }
            fare = fare(product, county);
            order.put("consignee", new JSONObject().put("name", name).put("phone", c.param("consigneePhone"))
                    .put("region", c.params.get("consigneeProvince") + " " + c.params.get("consigneeCity") + " " + county.getString("name"))
                    .put("address", c.param("consigneeAddress")).put("cityId", consigneeCity).put("countyId", county.getInt("id")));
        }
        String contactName = c.params.get("contactName");
        String contactPhone = c.params.get("contactPhone");
        if (contactName == null || contactName.trim().isEmpty() || contactPhone == null || contactPhone.trim().isEmpty()) {
            throw new ShopServer.Failure(400, "请填写订购人信息");
        }
        order.put("contact", new JSONObject().put("name", contactName).put("phone", contactPhone));
        JSONObject day = day(s, product, c.intParam("timeId"));
        JSONObject slot = slot(s, c.intParam("dateId"));
        if (day == null || slot == null) {
            throw new ShopServer.Failure(400, "请选择配送时间");
        }
        order.put("date", day.getInt("value")).put("dateLabel", day.getString("label"))
                .put("timeSlot", slot.getInt("value")).put("timeLabel", slot.getString("label"));
        double unitPrice = unitPrice(sku, option, day);
        double goodsFee = unitPrice * quantity;
        double invoiceFee = 0;
        if (c.params.containsKey("invoiceType")) {
            JSONObject invoiceType = null;
            JSONArray types = s.data.getJSONObject("invoiceTypes").getJSONArray(String.valueOf(product.getInt("type")));
            for (int i = 0; i < types.length(); i++) {
                if (types.getJSONObject(i).getInt("deliverMethod") == c.intParam("invoiceType")) {
                    invoiceType = types.getJSONObject(i);
                }
            }
            if (invoiceType == null) {
                throw new ShopServer.Failure(400, "该商品不支持此类发票");
            }
            if (invoiceType.getInt("deliverMethod") == 2 && !c.params.containsKey("invoiceAddress")) {
                throw new ShopServer.Failure(400, "请选择寄送地址");
            }
            invoiceFee = invoiceType.getDouble("fare");
            String title = c.params.get("invoiceTitle");
            order.put("invoice", new JSONObject().put("type", invoiceType.getInt("deliverMethod"))
                    .put("headerName", invoiceType.getInt("deliverMethod") == 3 ? "电子发票" : title == null || title.isEmpty() ? "个人" : title)
                    .put("name", c.params.containsKey("invoiceName") ? c.param("invoiceName") : "")
                    .put("phone", c.params.containsKey("invoicePhone") ? c.param("invoicePhone") : "")
                    .put("address", c.params.containsKey("invoiceAddress") ? c.param("invoiceAddress") : "")
                    .put("fee", invoiceFee));
        }
        double accessoryFee = c.params.containsKey("accessoryFee") ? Double.parseDouble(c.param("accessoryFee")) : 0;
        if (accessoryFee < 0) {
            throw new ShopServer.Failure(400, "附加项费用有误");
        }
        if (c.params.containsKey("accessory")) {
            order.put("accessory", c.param("accessory"));
        }
        double amount = goodsFee + fare + invoiceFee + accessoryFee;
        int couponId = c.params.containsKey("couponId") ? c.intParam("couponId") : 0;
        if (couponId != 0) {
            if (option.getInt("enableCoupon") == 0) {
                throw new ShopServer.Failure(400, "该付款方式不能使用优惠券");
            }
            amount = useCoupon(order, usableCoupon(s, user, couponId, product.getInt("type")), couponId, amount);
        }
        amount = usePoints(s, c, user, order, option, amount);
        order.put("unitPrice", unitPrice).put("goodsFee", goodsFee).put("shippingFare", fare).put("accessoryFee", accessoryFee)
                .put("totalFee", Math.max(0, amount));
        sku.put("stock", sku.getInt("stock") - quantity);
        s.data.getJSONArray("orders").put(order);
        return order;
    }

    /** Takes the coupon off the amount (its minimum spend checked) and marks it used on the order. */
    static double useCoupon(JSONObject order, JSONObject coupon, int couponId, double amount) throws JSONException {
        if (coupon.optDouble("minCharge", 0) > amount) {
            throw new ShopServer.Failure(400, "要使用此优惠券至少需要消费" + coupon.optDouble("minCharge", 0) + "元");
        }
        double couponValue = Math.min(coupon.getDouble("value"), amount);
        if (coupon.has("useStatus")) {
            coupon.put("useStatus", 1);
        }
        order.put("couponId", couponId).put("couponName", coupon.getString("name")).put("couponValue", couponValue);
        return amount - couponValue;
    }

    /** Takes the points the user asked to use (at most the share scoreRatio of the amount) off the amount. */
    static double usePoints(ShopServer s, ShopServer.Call c, JSONObject user, JSONObject order, JSONObject option,
            double amount) throws JSONException {
        int points = c.params.containsKey("points") ? c.intParam("points") : 0;
        if (points > 0 && option.getInt("enableScore") == 1) {
            double limit = Math.floor(amount * s.data.getDouble("scoreRatio")) * 100;
            double pointsValue = Math.floor(Math.min(limit, Math.min(points, user.optInt("score"))) / 100);
            user.put("score", user.optInt("score") - (int) pointsValue * 100);
            order.put("points", (int) pointsValue * 100).put("pointsValue", pointsValue);
            amount -= pointsValue;
        }
        return amount;
    }

    /** An order in the shape OrderParser reads; its status part (hint, actions, messages) comes from OrderMembers.detail. */
    static JSONObject orderView(ShopServer s, JSONObject order) throws JSONException {
        JSONObject view = new JSONObject().put("id", order.getString("id")).put("time", order.optString("time"))
                .put("number", order.getString("id")).put("orderType", "ZT".equals(order.optString("deliveryMode")) ? 1 : 0)
                .put("remark", order.optString("remark"));
        view.put("goods", new JSONArray().put(new JSONObject().put("id", order.optInt("goodsId"))
                .put("title", order.optString("goodsName")).put("img", order.optString("img"))
                .put("cnt", order.optInt("quantity")).put("price", order.optDouble("unitPrice", 0))
                .put("desc", order.optString("unitName"))));
        JSONObject contact = order.optJSONObject("contact");
        if (contact != null) {
            view.put("contactInfo", new JSONObject(contact.toString()).put("isAnonymous", order.optInt("anonymous")));
        }
        JSONObject consignee = order.optJSONObject("consignee");
        if (consignee != null) {
            view.put("consigneeInfo", consignee);
        }
        JSONObject store = order.optJSONObject("store");
        if (store != null) {
            view.put("ZTInfo", new JSONObject().put("id", store.getInt("id")).put("name", store.getString("name"))
                    .put("address", store.getString("address")).put("phone", store.getString("phone"))
                    .put("point", store.optString("point")).put("guidance", store.optString("tip")));
        }
        if (order.has("dateLabel")) {
            view.put("shippingInfo", new JSONObject().put("timeInfo", order.getString("dateLabel") + " " + order.getString("timeLabel"))
                    .put("tip", store != null ? "门店自提" : "送货上门").put("value", order.optDouble("shippingFare", 0)));
        }
        if (order.has("couponName")) {
            view.put("couponInfo", new JSONArray().put(new JSONObject().put("couponName", order.getString("couponName"))
                    .put("value", order.getDouble("couponValue"))));
        }
        if (order.has("points")) {
            view.put("scoreInfo", new JSONObject().put("score", order.getInt("points")).put("value", order.getDouble("pointsValue")));
        }
        if (order.has("accessory")) {
            view.put("accessoryInfo", new JSONObject().put("value", order.optDouble("accessoryFee", 0))
                    .put("detail", new JSONArray().put(order.getString("accessory"))));
        }
        JSONObject invoice = order.optJSONObject("invoice");
        if (invoice != null) {
            view.put("invoiceInfo", new JSONObject().put("headerName", invoice.getString("headerName"))
                    .put("name", invoice.optString("name")).put("phone", invoice.optString("phone"))
                    .put("address", invoice.optString("address")).put("value", invoice.getDouble("fee")));
        }
        double total = order.optDouble("totalFee", 0);
        view.put("totalFee", String.format(Locale.US, "￥%.2f", total)).put("totalFeeValue", total);
        return OrderMembers.detail(order, view);
    }

    static JSONObject optUser(ShopServer s, ShopServer.Call c) {
        Integer uid = c.token == null ? null : s.tokens.get(c.token);
        return uid == null ? null : s.users.get(uid);
    }

    static JSONObject product(ShopServer s, int goodsId) throws JSONException {
        JSONArray products = s.data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("id") == goodsId) {
                return products.getJSONObject(i);
            }
        }
        throw new ShopServer.Failure(404, "商品不存在");
    }

    static JSONObject sku(JSONObject product, String unitId) throws JSONException {
        JSONArray skus = product.getJSONArray("skus");
        for (int i = 0; i < skus.length(); i++) {
            if (skus.getJSONObject(i).getString("unitId").equals(unitId)) {
                return skus.getJSONObject(i);
            }
        }
        throw new ShopServer.Failure(404, "没有这个规格");
    }

    /** Gifts (type 3) are sent by courier to any city; cakes and flowers only to their cities. */
    static boolean nonLocal(JSONObject product) throws JSONException {
        return product.getInt("type") == 3;
    }

    static void checkSoldIn(JSONObject product, int cityId) throws JSONException {
        JSONArray cities = product.getJSONArray("cityIds");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getInt(i) == cityId) {
                return;
            }
        }
        if (!nonLocal(product)) {
            throw new ShopServer.Failure(400, "此商品不在该城市出售");
        }
    }

    static void checkQuantity(JSONObject sku, int quantity) throws JSONException {
        if (quantity < sku.optInt("min", 1)) {
            throw new ShopServer.Failure(400, "低于此规格最小购买限度");
        }
        if (quantity > sku.optInt("max", Integer.MAX_VALUE)) {
            throw new ShopServer.Failure(400, "超过了此规格最大购买限度");
        }
        if (quantity > sku.getInt("stock")) {
            throw new ShopServer.Failure(400, "库存不足");
        }
    }

    /** The pay type with its mode ("SH" delivery or "ZT" pickup). */
    private static JSONObject payOption(ShopServer s, int value) throws JSONException {
        JSONObject options = s.data.getJSONObject("payOptions");
        for (String mode : new String[]{"SH", "ZT"}) {
            JSONArray items = options.getJSONObject(mode).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getInt("value") == value) {
                    return new JSONObject(items.getJSONObject(i).toString()).put("mode", mode);
                }
            }
        }
        throw new ShopServer.Failure(400, "请选择付款方式");
    }

    /** The unit's price on the day (less a presale day's subsidy), less the pay type's online discount per unit (method 1). */
    private static double unitPrice(JSONObject sku, JSONObject option, JSONObject day) throws JSONException {
        double price = sku.getDouble("price") - (day == null ? 0 : day.getDouble("subsidy"));
        if (option != null && option.optInt("olPayDiscountMethod") == 1) {
            price -= Double.parseDouble(option.optString("olPayDiscountAmount", "0"));
        }
        return price;
    }

    /**
     * The delivery days of a product: a presale product's presale days (as its calendar lists them),
     * others' from tomorrow on; label "M月d日", labelDes with the weekday, value yyyyMMdd.
     */
    private static JSONObject[] days(ShopServer s, JSONObject product) throws JSONException {
        JSONObject presale = product.optJSONObject("presale");
        int first = presale == null ? 1 : presale.getInt("fromDays");
        JSONObject[] days = new JSONObject[presale == null ? s.data.getInt("shippingDays") : presale.getInt("days")];
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, first - 1);
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        for (int i = 0; i < days.length; i++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            String label = (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日";
            days[i] = new JSONObject().put("label", label)
                    .put("labelDes", (first + i == 1 ? "明天 " : "") + label + " " + weekdays[day.get(Calendar.DAY_OF_WEEK) - 1])
                    .put("value", Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime())))
                    .put("subsidy", ProductMembers.presaleSubsidy(presale, i));
        }
        return days;
    }

    private static JSONObject day(ShopServer s, JSONObject product, int value) throws JSONException {
        for (JSONObject day : days(s, product)) {
            if (day.getInt("value") == value) {
                return day;
            }
        }
        return null;
    }

    private static JSONObject slot(ShopServer s, int value) throws JSONException {
        JSONArray times = s.data.getJSONArray("shippingTimes");
        for (int i = 0; i < times.length(); i++) {
            if (times.getJSONObject(i).getInt("value") == value) {
                return times.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject city(ShopServer s, int cityId) throws JSONException {
        JSONArray cities = s.data.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getInt("id") == cityId) {
                return cities.getJSONObject(i);
            }
        }
        throw new ShopServer.Failure(404, "没有这个城市");
    }

    /** The county of the city by id, or by name when the id is not known; null if neither matches. */
    private static JSONObject county(ShopServer s, int cityId, int countyId, String name) throws JSONException {
        JSONArray provinces = s.data.getJSONObject("deliveryRegions").getJSONArray("items");
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                if (cities.getJSONObject(j).getInt("id") != cityId) {
                    continue;
                }
                JSONArray counties = cities.getJSONObject(j).getJSONArray("counties");
                for (int k = 0; k < counties.length(); k++) {
                    JSONObject county = counties.getJSONObject(k);
                    if (county.getInt("id") == countyId || countyId <= 0 && county.getString("name").equals(name)) {
                        return county;
                    }
                }
            }
        }
        return null;
    }

    /** The county's fare; gifts go by courier at a flat 10 yuan. */
    private static double fare(JSONObject product, JSONObject county) throws JSONException {
        return nonLocal(product) ? 10 : county.getDouble("fare");
    }

    private static String fareTip(JSONObject county) throws JSONException {
        return "距配送站约" + county.getInt("km") + "公里";
    }

    /** The city's store groups with the stores that sell the product type and match the keyword. */
    private static JSONArray storeGroups(ShopServer s, int cityId, int type, String keyword) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray groups = s.data.getJSONObject("stores").optJSONArray(String.valueOf(cityId));
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray items = new JSONArray();
            JSONArray stores = groups.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < stores.length(); j++) {
                JSONObject store = stores.getJSONObject(j);
                boolean sells = false;
                for (int k = 0; k < store.getJSONArray("types").length(); k++) {
                    sells |= store.getJSONArray("types").getInt(k) == type;
                }
                if (sells && (keyword == null || store.getString("name").contains(keyword) || store.getString("address").contains(keyword))) {
                    items.put(store);
                }
            }
            if (items.length() > 0) {
                answer.put(new JSONObject().put("groupName", groups.getJSONObject(i).getString("groupName")).put("items", items));
            }
        }
        return answer;
    }

    private static JSONObject store(ShopServer s, int cityId, int type, int id) throws JSONException {
        JSONArray groups = storeGroups(s, cityId, type, null);
        for (int i = 0; i < groups.length(); i++) {
            JSONArray items = groups.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).getInt("id") == id) {
                    return items.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** An unused, unexpired coupon the user holds, or the coupon a code gives, fitting the product type. */
    static JSONObject usableCoupon(ShopServer s, JSONObject user, int id, int type) throws JSONException {
        JSONObject coupon = null;
        JSONArray held = MineMembers.userList(s, "userCoupons", user);
        for (int i = 0; i < held.length(); i++) {
            if (held.getJSONObject(i).getInt("id") == id) {
                coupon = held.getJSONObject(i);
            }
        }
        JSONObject codes = s.data.getJSONObject("couponCodes");
        for (Iterator<String> keys = codes.keys(); coupon == null && keys.hasNext(); ) {
            JSONObject byCode = codes.getJSONObject(keys.next());
            if (byCode.getInt("id") == id) {
                coupon = byCode;
            }
        }
        if (coupon == null || couponJson(coupon, type).getInt("disable") == 1) {
            throw new ShopServer.Failure(400, "此优惠券不可用");
        }
        return coupon;
    }

    /** A coupon in the order form's shape; used, expired or other-type coupons are disabled. */
    static JSONObject couponJson(JSONObject coupon, int type) throws JSONException {
        boolean expired = coupon.getString("expireOn").compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())) < 0;
        boolean fits = coupon.optJSONArray("types") == null;
        for (int i = 0; !fits && i < coupon.getJSONArray("types").length(); i++) {
            fits = coupon.getJSONArray("types").getInt(i) == type;
        }
        boolean usable = coupon.optInt("useStatus") == 0 && !expired && fits;
        return new JSONObject().put("id", coupon.getInt("id")).put("name", coupon.getString("name"))
                .put("value", coupon.getDouble("value")).put("createOn", coupon.optString("createOn"))
                .put("expireOn", coupon.getString("expireOn")).put("scope", coupon.optString("scope"))
                .put("uri", coupon.optString("uri")).put("disable", usable ? 0 : 1)
                .put("useStatus", coupon.optInt("useStatus")).put("minCharge", coupon.optDouble("minCharge", 0))
                .put("exclusive", coupon.optInt("exclusive"));
    }

    private static JSONObject consigneeJson(JSONObject consignee) throws JSONException {
        return new JSONObject(consignee.toString());
    }

    /** A consignee from the request; the county is found by id, or by name in the city when no id came. */
    private static JSONObject readConsignee(ShopServer s, ShopServer.Call c, JSONObject into) throws JSONException {
        String name = c.params.get("name");
        String phone = c.params.get("phone");
        if (name == null || name.trim().isEmpty()) {
            throw new ShopServer.Failure(400, "联系人姓名不可为空");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new ShopServer.Failure(400, "手机号码格式错误");
        }
        int cityId = c.intParam("cityId");
        JSONObject county = county(s, cityId, c.params.containsKey("countyId") ? c.intParam("countyId") : 0, c.params.get("county"));
        if (county == null) {
            throw new ShopServer.Failure(400, "请选择配送区域");
        }
        String address = c.params.get("address");
        if (address == null || address.trim().isEmpty()) {
            throw new ShopServer.Failure(400, "请输入街道地址");
        }
        return into.put("name", name).put("phone", phone)
                .put("secondPhone", c.params.containsKey("secondPhone") ? c.param("secondPhone") : "")
                .put("province", c.params.containsKey("province") ? c.param("province") : "")
                .put("city", c.params.containsKey("city") ? c.param("city") : "").put("cityId", cityId)
                .put("county", county.getString("name")).put("countyId", county.getInt("id")).put("address", address)
                .put("shippingFare", county.getDouble("fare")).put("tip", fareTip(county));
    }

    private static JSONObject readContact(ShopServer.Call c) throws JSONException {
        String name = c.params.get("name");
        String phone = c.params.get("phone");
        if (name == null || name.trim().isEmpty()) {
            throw new ShopServer.Failure(400, "联系人姓名不可为空");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new ShopServer.Failure(400, "手机号码格式错误");
        }
        return new JSONObject().put("name", name).put("phone", phone);
    }

    private static int nextId(JSONArray list) throws JSONException {
        int id = 1;
        for (int i = 0; i < list.length(); i++) {
            id = Math.max(id, list.getJSONObject(i).getInt("id") + 1);
        }
        return id;
    }

    private static int indexOf(JSONArray list, int id, String missing) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == id) {
                return i;
            }
        }
        throw new ShopServer.Failure(404, missing);
    }

    /** Today's date and the next free sequence number, e.g. 20261215004. */
    static String newOrderId(ShopServer s) throws JSONException {
        String prefix = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        JSONArray orders = s.data.getJSONArray("orders");
        int next = 1;
        for (int i = 0; i < orders.length(); i++) {
            String id = orders.getJSONObject(i).getString("id");
            if (id.startsWith(prefix)) {
                next = Math.max(next, Integer.parseInt(id.substring(prefix.length())) + 1);
            }
        }
        return prefix + String.format(Locale.US, "%03d", next);
    }
}
