/*
 * Static client for the shop server. Each public call packs its arguments into RequestParams,
 * picks an HTTP verb and a response parser, and queues the request through the RequestManager
 * singleton, which hands the parsed result to the caller's callback. Parameters are built by
 * params(), which pairs keys with values and drops nulls, and id lists are flattened to comma text
 * by join(). The four verb helpers each refresh the auth header just before queueing, so a token
 * change affects only later calls. The one piece of shared state is the volatile base URL;
 * uploadImage alone builds its own multipart request against a URL the caller supplies.
 */
package com.ixravex.app1.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.ixravex.app1.manager.ApiRequest;
import com.ixravex.app1.manager.RequestManager;
import com.ixravex.app1.manager.RequestParams;
import com.ixravex.app1.model.Address2;
import com.ixravex.app1.model.Article;
import com.ixravex.app1.model.Basket;
import com.ixravex.app1.model.Cart;
import com.ixravex.app1.model.CartItem;
import com.ixravex.app1.model.CartGroupList;
import com.ixravex.app1.model.CartItemList;
import com.ixravex.app1.model.CategoryGroup;
import com.ixravex.app1.model.Choice;
import com.ixravex.app1.model.DeliveryForm;
import com.ixravex.app1.model.DeliveryGroup;
import com.ixravex.app1.model.FilterGroup;
import com.ixravex.app1.model.FilterOption;
import com.ixravex.app1.model.Order;
import com.ixravex.app1.model.OrderItem;
import com.ixravex.app1.model.OrderList;
import com.ixravex.app1.model.OrderRequest;
import com.ixravex.app1.model.PresaleCalendar;
import com.ixravex.app1.model.PriceCalc;
import com.ixravex.app1.model.Product2;
import com.ixravex.app1.model.Product4;
import com.ixravex.app1.model.ProductDetail;
import com.ixravex.app1.model.ProductFilter;
import com.ixravex.app1.model.ProductGroup;
import com.ixravex.app1.model.ProductList;
import com.ixravex.app1.model.ProductListResult;
import com.ixravex.app1.model.ProductPage;
import com.ixravex.app1.model.ProductState;
import com.ixravex.app1.model.RegisterResult;
import com.ixravex.app1.model.SaleItemList;
import com.ixravex.app1.model.SearchFilter;
import com.ixravex.app1.model.SearchResult;
import com.ixravex.app1.model.ShopList;
import com.ixravex.app1.model.SnsConfig;
import com.ixravex.app1.model.SortOptionList;
import com.ixravex.app1.model.AddressBook;
import com.ixravex.app1.model.TypeIdList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The shop's API client. Every member sends one request to BASE_URL + "/api/" + its name, with
 * its arguments as query (GET, DELETE) or form (POST, PUT) parameters under the Java parameter
 * names, and hands the answer to its parser and callback through RequestManager. Each request
 * carries the session token stored at that moment.
 */
public class StoreApi {

    /**
     * The server's address, read from the system property "storeapi.base" when set.
     */
    private static volatile String baseUrl = System.getProperty("storeapi.base", "http://127.0.0.1:8765");

    /**
     * The two verification purposes; only the numeric code leaves the app, sent as the "type"
     * parameter by sendVerifyCode and sendVoiceCode.
     */
    public enum VerifyType {
        TYPE_VERIFY(1), TYPE_FINDPASSWORD(2);

        /**
         * Package-private so the senders below can read it without a getter; TYPE_VERIFY carries 1
         * and TYPE_FINDPASSWORD carries 2.
         */
        final int code;

        VerifyType(int code) {
            this.code = code;
        }
    }

    /**
     * The field is volatile, so a new base set here is seen by every thread on its next request;
     * requests already queued keep the URL they were built with.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Reads baseUrl on every call rather than caching it, so each request picks up the current
     * base; for example, url("login") is the base followed by /api/login.
     */
    private static String url(String member) {
        return baseUrl + "/api/" + member;
    }

    /**
     * Takes alternating key, value arguments; a key must be a String or the cast throws
     * ClassCastException. Example: params("page", 2, "r", null) yields only page=2.
     */
    private static RequestParams params(Object... keyValues) {
        RequestParams params = new RequestParams();
        // The i + 1 bound means a trailing key with no value is silently ignored instead of
        // overrunning the array.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // Null values are skipped, so an unset String argument omits its key entirely. Boxed
            // primitives are never null, so int and double arguments are always sent, zero
            // included.
            if (keyValues[i + 1] != null) {
                // String.valueOf gives the text form: doubles keep their decimal point, and a
                // JSONObject becomes its JSON text.
                params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
            }
        }
        return params;
    }

    /**
     * Comma-joins in list order, for example ["3", "7"] gives "3,7"; the for-each needs a non-null
     * list, so callers must never pass null.
     */
    private static String join(ArrayList<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // Puts the separator before every value except the first, so there is no leading or
            // trailing comma.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * The parser parameter is raw and is cast to Parser<T> without a compiler check, so each call
     * site must pair a parser with the callback type it declares; T must implement ParseResult.
     */
    private static <T extends ParseResult> void get(String member, RequestParams params, Parser parser, Callback<T> callback) {
        // Refreshed before each request so the outgoing header uses the token current at this
        // moment, not the one from when the app started.
        RequestManager.getInstance().refreshAuthHeader();
        RequestManager.getInstance().get(url(member), params, (Parser<T>) parser, callback);
    }

    private static <T extends ParseResult> void post(String member, RequestParams params, Parser parser, Callback<T> callback) {
        RequestManager.getInstance().refreshAuthHeader();
        RequestManager.getInstance().post(url(member), params, (Parser<T>) parser, callback);
    }

    private static <T extends ParseResult> void put(String member, RequestParams params, Parser parser, Callback<T> callback) {
        RequestManager.getInstance().refreshAuthHeader();
        RequestManager.getInstance().put(url(member), params, (Parser<T>) parser, callback);
    }

    /**
     * Unlike the other verbs, the parameters are folded into the URL through
     * RequestManager.buildUrl, and only that URL is handed to RequestManager.delete.
     */
    private static <T extends ParseResult> void delete(String member, RequestParams params, Parser parser, Callback<T> callback) {
        RequestManager.getInstance().refreshAuthHeader();
        RequestManager.getInstance().delete(RequestManager.buildUrl(url(member), params), (Parser<T>) parser, callback);
    }

    /**
     * Returns false when the connectivity service is unavailable, when there is no active network,
     * or when the active network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Guards against a null manager so the method answers false rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Cancels every request in the shared RequestManager queue, including those not queued by this
     * class.
     */
    public static void cancelAll() {
        RequestManager.getInstance().getRequestQueue().cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matching unconditionally is what makes the cancel apply to every queued request.
                return true;
            }
        });
    }

    // Account

    public static void login(String account, String password, Callback<LoginResult> callback) {
        // The login and easeLogin calls share LoginParser, so both answers are read in the same
        // shape.
        post("login", params("account", account, "password", password), new LoginParser(), callback);
    }

    public static void easeLogin(String phone, String code, String ticket, Callback<LoginResult> callback) {
        post("easeLogin", params("phone", phone, "code", code, "ticket", ticket), new LoginParser(), callback);
    }

    /**
     * Reads the user with the same LoginParser as login, so the callback gets a LoginResult.
     */
    public static void getUser(String uid, Callback<LoginResult> callback) {
        get("getUser", params("uid", uid), new LoginParser(), callback);
    }

    /**
     * Both register calls use AuthTokenParser and hand a RegisterResult to the callback.
     */
    public static void registerByPhone(String phone, String code, String ticket, String password, Callback<RegisterResult> callback) {
        post("registerByPhone", params("phone", phone, "code", code, "ticket", ticket, "password", password), new AuthTokenParser(), callback);
    }

    public static void registerByEmail(String email, String password, Callback<RegisterResult> callback) {
        post("registerByEmail", params("email", email, "password", password), new AuthTokenParser(), callback);
    }

    /**
     * Passes null for both the parameters and the parser, as every KeyValueResult call in this
     * class passes a null parser.
     */
    public static void requestAccountCode(Callback<KeyValueResult> callback) {
        get("requestAccountCode", null, null, callback);
    }

    public static void validateCode(String code, Callback<KeyValueResult> callback) {
        post("validateCode", params("code", code), null, callback);
    }

    /**
     * Here the type is a raw int chosen by the caller, while sendVerifyCode and sendVoiceCode take
     * a VerifyType and send its code.
     */
    public static void sendVerifyCodeWithAuth(String phone, int type, String code, String ticket, Callback<KeyValueResult> callback) {
        post("sendVerifyCodeWithAuth", params("phone", phone, "type", type, "code", code, "ticket", ticket), null, callback);
    }

    public static void sendVoiceCodeByType(String phone, int type, Callback<KeyValueResult> callback) {
        post("sendVoiceCodeByType", params("phone", phone, "type", type), null, callback);
    }

    /**
     * Sends type.code, so TYPE_FINDPASSWORD goes out as type=2.
     */
    public static void sendVerifyCode(String phone, VerifyType type, Callback<KeyValueResult> callback) {
        post("sendVerifyCode", params("phone", phone, "type", type.code), null, callback);
    }

    public static void sendVoiceCode(String phone, VerifyType type, Callback<KeyValueResult> callback) {
        post("sendVoiceCode", params("phone", phone, "type", type.code), null, callback);
    }

    public static void verifyPhone(String phone, String code, String ticket, Callback<KeyValueResult> callback) {
        post("verifyPhone", params("phone", phone, "code", code, "ticket", ticket), null, callback);
    }

    public static void changePhone(String phone, String code, String ticket, Callback<KeyValueResult> callback) {
        post("changePhone", params("phone", phone, "code", code, "ticket", ticket), null, callback);
    }

    public static void resetPassword(String password, String phone, String code, String ticket, Callback<KeyValueResult> callback) {
        post("resetPassword", params("password", password, "phone", phone, "code", code, "ticket", ticket), null, callback);
    }

    public static void forgotPassword(String email, Callback<KeyValueResult> callback) {
        post("forgotPassword", params("email", email), null, callback);
    }

    public static void sendVerifyEmail(String email, Callback<KeyValueResult> callback) {
        post("sendVerifyEmail", params("email", email), null, callback);
    }

    public static void changePassword(String password, Callback<KeyValueResult> callback) {
        post("changePassword", params("password", password), null, callback);
    }

    /**
     * The boolean force is sent as 1 or 0, since params would otherwise write true or false.
     */
    public static void connectSns(int snsType, String snsId, String accessToken, boolean force, Callback<KeyValueResult> callback) {
        post("connectSns", params("snsType", snsType, "snsId", snsId, "accessToken", accessToken, "force", force ? 1 : 0), null, callback);
    }

    public static void getWeixinAccessToken(String code, Callback<KeyValueResult> callback) {
        get("getWeixinAccessToken", params("code", code), null, callback);
    }

    /**
     * The callback type is DeliveryForm, which must match what WechatUserParser produces, because
     * the parser cast is not checked.
     */
    public static void getWeixinUserInfo(String accessToken, String openId, Callback<DeliveryForm> callback) {
        get("getWeixinUserInfo", params("accessToken", accessToken, "openId", openId), new WechatUserParser(), callback);
    }

    /**
     * Both coordinates are sent as decimal text, and the answer is parsed by CityParser into an
     * Address2.
     */
    public static void uploadLocation(double latitude, double longitude, Callback<Address2> callback) {
        post("uploadLocation", params("latitude", latitude, "longitude", longitude), new CityParser(), callback);
    }

    // Products

    public static void getProductDetail(int itemId, int cityId, String refTag, int reqCityId, Callback<Product4> callback) {
        get("getProductDetail", params("itemId", itemId, "cityId", cityId, "r", refTag, "reqCityId", reqCityId), new ProductParser2(), callback);
    }

    /**
     * The refTag goes under the short key "r", as it does in every product, order and coupon call
     * here.
     */
    public static void getSimilarGoods(int itemId, int cityId, String tag, int count, String refTag, Callback<ProductGroup> callback) {
        get("getSimilarGoods", params("itemId", itemId, "cityId", cityId, "tag", tag, "count", count, "r", refTag), new ListPageParser(), callback);
    }

    /**
     * Reuses BannerParser, which getFavoriteStrategies also uses, so both deliver a ProductList.
     */
    public static void getStrategyReference(String itemId, String refTag, int type, Callback<ProductList> callback) {
        get("getStrategyReference", params("itemId", itemId, "r", refTag, "type", type), new BannerParser(), callback);
    }

    /**
     * Here cityId is a String while itemId is an int; both end up as text in the query.
     */
    public static void getPriceCalc(String cityId, int itemId, String unitId, Callback<PriceCalc> callback) {
        get("getPriceCalc", params("cityId", cityId, "itemId", itemId, "unitId", unitId), new ServiceListParser(), callback);
    }

    /**
     * cancelProductReminder and cancelGoodsFavorite send a GET, while their set counterparts send
     * a POST.
     */
    public static void cancelProductReminder(String itemId, Callback<KeyValueResult> callback) {
        get("cancelProductReminder", params("itemId", itemId), null, callback);
    }

    public static void setProductReminder(String itemId, Callback<KeyValueResult> callback) {
        post("setProductReminder", params("itemId", itemId), null, callback);
    }

    public static void cancelGoodsFavorite(String goodsId, Callback<KeyValueResult> callback) {
        get("cancelGoodsFavorite", params("goodsId", goodsId), null, callback);
    }

    /**
     * The favorite flag goes out as 1 or 0.
     */
    public static void setGoodsFavorite(String goodsId, boolean favorite, Callback<KeyValueResult> callback) {
        post("setGoodsFavorite", params("goodsId", goodsId, "favorite", favorite ? 1 : 0), null, callback);
    }

    /**
     * pageIndex and pageSize go out as "page" and "count"; isOnlyPic is sent as the caller's int.
     */
    public static void getGoodsComments(int itemId, int cityId, int pageIndex, int pageSize, int isOnlyPic, Callback<ProductPage> callback) {
        get("getGoodsComments", params("itemId", itemId, "cityId", cityId, "page", pageIndex, "count", pageSize, "isOnlyPic", isOnlyPic), new CakeListParser(), callback);
    }

    public static void getGoodsConsultations(int goodsId, int cityId, int pageIndex, int pageSize, Callback<ProductListResult> callback) {
        get("getGoodsConsultations", params("goodsId", goodsId, "cityId", cityId, "page", pageIndex, "count", pageSize), new ConsultListParser(), callback);
    }

    public static void createConsultation(int goodsId, int cityId, String content, String userName, Callback<KeyValueResult> callback) {
        post("createConsultation", params("goodsId", goodsId, "cityId", cityId, "content", content, "userName", userName), null, callback);
    }

    /**
     * pageSize is sent as "count", together with the action and anchorId the caller passes.
     */
    public static void getConsultChat(int action, int anchorId, int pageSize, String goodsId, Callback<DeliveryGroup> callback) {
        get("getConsultChat", params("action", action, "anchorId", anchorId, "count", pageSize, "goodsId", goodsId), new ServiceMessageParser(), callback);
    }

    public static void getPresaleCalendar(int goodsId, int cityId, String unitId, String refTag, Callback<PresaleCalendar> callback) {
        get("getPresaleCalendar", params("goodsId", goodsId, "cityId", cityId, "unitId", unitId, "r", refTag), new TimeSlotParser(), callback);
    }

    /**
     * An int regionId is always sent, even 0, while a null cate drops its key.
     */
    public static void getFilters(String cate, int regionId, Callback<ProductFilter> callback) {
        get("getFilters", params("cate", cate, "regionId", regionId), new FilterParser(), callback);
    }

    // Cities and regions

    public static void getDivisions(Callback<Basket> callback) {
        get("getDivisions", null, new CityListParser(), callback);
    }

    /**
     * The timeStamp is passed through untouched; a null value simply omits the key.
     */
    public static void getCountyDivisions(String timeStamp, Callback<CategoryGroup> callback) {
        get("getCountyDivisions", params("timeStamp", timeStamp), new RegionParser2(), callback);
    }

    /**
     * Sends a GET with RegionParser and delivers an SnsConfig.
     */
    public static void deleteContact(String timeStamp, Callback<SnsConfig> callback) {
        get("deleteContact", params("timeStamp", timeStamp), new RegionParser(), callback);
    }

    // Checkout

    public static void getOrderForm(int goodsId, int cityId, String unitId, String referrer, Callback<ProductDetail> callback) {
        get("getOrderForm", params("goodsId", goodsId, "cityId", cityId, "unitId", unitId, "r", referrer), new ProductParser(), callback);
    }

    public static void getWxOrderForm(int goodsId, int cityId, String unitId, String referrer, Callback<ProductDetail> callback) {
        get("getWxOrderForm", params("goodsId", goodsId, "cityId", cityId, "unitId", unitId, "r", referrer), new ProductDetailParser(), callback);
    }

    /**
     * Nine parameters are sent; the int ones are always present, and goodsId or unitId are dropped
     * when null.
     */
    public static void getProductPrice(String goodsId, String unitId, int cityId, int type, int payTypeId, int quantity,
            int count, int timeId, int dateId, Callback<KeyValueResult> callback) {
        get("getProductPrice", params("goodsId", goodsId, "unitId", unitId, "cityId", cityId, "type", type, "payTypeId", payTypeId,
                "quantity", quantity, "count", count, "timeId", timeId, "dateId", dateId), null, callback);
    }

    /**
     * The inline parser reads the "items" array of the answer as integers into a new TypeIdList.
     */
    public static void getProductCities(String unitId, String goodsId, Callback<TypeIdList> callback) {
        get("getProductCities", params("unitId", unitId, "goodsId", goodsId), new Parser<TypeIdList>() {
            @Override
            public TypeIdList parse(String json) throws JSONException {
                TypeIdList list = new TypeIdList();
                // optJSONArray gives null when "items" is missing or not an array, which the loop
                // condition turns into an empty list.
                JSONArray items = new JSONObject(json).optJSONArray("items");
                // The null check sits inside the loop condition, so a missing array ends the loop
                // before the first iteration.
                for (int i = 0; items != null && i < items.length(); i++) {
                    // getInt throws JSONException for an element that cannot be read as a number,
                    // and that exception leaves parse.
                    list.getTypeIds().add(items.getInt(i));
                }
                return list;
            }
        }, callback);
    }

    /**
     * Sent with the DELETE verb, so customizeId travels in the URL built by buildUrl.
     */
    public static void getCustomPlan(int customizeId, Callback<KeyValueResult> callback) {
        delete("getCustomPlan", params("customizeId", customizeId), null, callback);
    }

    /**
     * Sends the order's fields and, besides, the nested consignee, orderer contact (the order's
     * shop), add-on ticket and invoice (its quantity is the invoice type, its note the company
     * title, its product the mailing address).
     */
    public static void createOrder(ProductState order, Callback<Product2> callback) {
        // Starts from the same base fields as createWxOrder; the nested parts below are added only
        // here.
        RequestParams params = orderParams(order);
        OrderItem consignee = order.getProduct();
        // Each nested part is optional: a null consignee, contact, ticket or invoice leaves its
        // keys out altogether.
        if (consignee != null) {
            // These puts go straight into RequestParams and bypass the null filter in params(), so
            // a null getter result is handed to put as it is.
            params.put("consigneeId", String.valueOf(consignee.getId()));
            params.put("consigneeName", consignee.getBrand());
            params.put("consigneePhone", consignee.getCode());
            params.put("consigneeSecondPhone", consignee.getImage());
            params.put("consigneeProvince", consignee.getTitle());
            params.put("consigneeCity", consignee.getSubtitle());
            // The city and county ids come from getAmount and getQuantity, the same pairing that
            // consigneeParams uses for "cityId" and "countyId".
            params.put("consigneeCityId", String.valueOf(consignee.getAmount()));
            params.put("consigneeCounty", consignee.getSpec());
            params.put("consigneeCountyId", String.valueOf(consignee.getQuantity()));
            params.put("consigneeAddress", consignee.getUnit());
        }
        // The contact's phone is read from getTag, as in addContact and updateContact.
        FilterOption contact = order.getShop();
        if (contact != null) {
            params.put("contactName", contact.getName());
            params.put("contactPhone", contact.getTag());
        }
        // The ticket's fee is converted with String.valueOf, so a numeric fee always produces a
        // value once the ticket is present.
        FilterOption accessory = order.getTicket();
        if (accessory != null) {
            params.put("accessory", accessory.getName());
            params.put("accessoryFee", String.valueOf(accessory.getFee()));
        }
        // The invoice type is sent as the text of getQuantity.
        CartItem invoice = order.getCartItem();
        if (invoice != null) {
            params.put("invoiceType", String.valueOf(invoice.getQuantity()));
            params.put("invoiceTitle", invoice.getNote());
            // The mailing details are read only when the invoice has a product; otherwise only the
            // type and title go out.
            if (invoice.getProduct() != null) {
                params.put("invoiceName", invoice.getProduct().getBrand());
                params.put("invoicePhone", invoice.getProduct().getCode());
                // The address is sent as the single summaryLine text rather than as separate
                // province, city and county fields.
                params.put("invoiceAddress", invoice.getProduct().summaryLine());
            }
        }
        // Parsed by OrderParser into a Product2, the same parser and type as getOrder.
        post("createOrder", params, new OrderParser(), callback);
    }

    /**
     * Sends only the base order fields and parses with OrderDetailParser, matching getWxOrder.
     */
    public static void createWxOrder(ProductState order, Callback<Order> callback) {
        post("createWxOrder", orderParams(order), new OrderDetailParser(), callback);
    }

    /**
     * The wire key is fixed by its position in this list, not by the getter's name: for example
     * "cityId" comes from getGoodCount and "couponId" from getTotalStock. Renaming a key here
     * changes what the server receives.
     */
    private static RequestParams orderParams(ProductState order) {
        // Goes through params(), so null getter results drop their keys, while primitive results
        // are always sent.
        return params("goodsId", order.getRank(), "cityId", order.getGoodCount(), "unitId", order.getUnit(),
                "quantity", order.getReviewCount(), "couponId", order.getTotalStock(), "message", order.getMessage(),
                "r", order.getLabel(), "customizeId", order.getQuantity(), "anonymous", order.getLevel(),
                "score", order.getScore(), "points", order.getCount(), "limit", order.getLimit(),
                "payTypeId", order.getMinQuantity(), "timeId", order.getStepQuantity(), "dateId", order.getMaxQuantity(),
                "remark", order.getCode(), "showPrice", order.getIndex(), "hideBox", order.getVersion(),
                "greeting", order.getSubtitle());
    }

    /**
     * The callback type here is CartItemList, produced by DeliveryParser.
     */
    public static void getInvoice(String goodsId, String unitId, Callback<CartItemList> callback) {
        get("getInvoice", params("goodsId", goodsId, "unitId", unitId), new DeliveryParser(), callback);
    }

    public static void getSpecialStores(int goodsId, int cityId, String keyword, Callback<ShopList> callback) {
        get("getSpecialStores", params("goodsId", goodsId, "cityId", cityId, "keyword", keyword), new StoreListParser(), callback);
    }

    public static void searchPlaces(String address, int cityId, Callback<AddressBook> callback) {
        get("searchPlaces", params("address", address, "cityId", cityId), new PlaceSearchParser(), callback);
    }

    /**
     * Adding uses POST and updating uses PUT, but both send the same field set built by
     * consigneeParams.
     */
    public static void addConsignee(OrderItem consignee, Callback<OrderItem> callback) {
        post("addConsignee", consigneeParams(consignee), new ConsigneeParser(), callback);
    }

    public static void updateConsignee(OrderItem consignee, Callback<OrderItem> callback) {
        put("updateConsignee", consigneeParams(consignee), new ConsigneeParser(), callback);
    }

    /**
     * Sends the id even when adding; an int id is always present, 0 included, because boxed
     * primitives never count as null.
     */
    private static RequestParams consigneeParams(OrderItem consignee) {
        return params("id", consignee.getId(), "name", consignee.getBrand(), "phone", consignee.getCode(),
                "province", consignee.getTitle(), "city", consignee.getSubtitle(), "cityId", consignee.getAmount(),
                "county", consignee.getSpec(), "countyId", consignee.getQuantity(), "address", consignee.getUnit(),
                "secondPhone", consignee.getImage(), "coord", consignee.getDetail(), "shippingFare", consignee.getPrice(),
                "tip", consignee.getCategory());
    }

    /**
     * getConsignees and getContacts send no parameters; only the auth header sets them apart per
     * user.
     */
    public static void getConsignees(Callback<Cart> callback) {
        get("getConsignees", null, new ConsigneeListParser(), callback);
    }

    public static void getContacts(Callback<FilterGroup> callback) {
        get("getContacts", null, new ContactListParser(), callback);
    }

    public static void addContact(FilterOption contact, Callback<KeyValueResult> callback) {
        post("addContact", params("name", contact.getName(), "phone", contact.getTag()), null, callback);
    }

    /**
     * The contact's id is read from getSort.
     */
    public static void updateContact(FilterOption contact, Callback<KeyValueResult> callback) {
        put("updateContact", params("id", contact.getSort(), "name", contact.getName(), "phone", contact.getTag()), null, callback);
    }

    /**
     * Both street and coord are optional Strings; the four ids are always sent.
     */
    public static void getShippingFare(int goodsId, int unitId, int cityId, int countyId, String street, String coord,
            Callback<KeyValueResult> callback) {
        get("getShippingFare", params("goodsId", goodsId, "unitId", unitId, "cityId", cityId, "countyId", countyId,
                "street", street, "coord", coord), null, callback);
    }

    // Coupons

    public static void getCoupons(int page, int count, int type, String tag, Callback<SaleItemList> callback) {
        get("getCoupons", params("page", page, "count", count, "type", type, "r", tag), new CouponParser2(), callback);
    }

    /**
     * Applying sends a POST and validating sends a GET, and the two use different parsers for the
     * same SaleItemList type.
     */
    public static void applyPromotionCode(String code, String goodsId, String unitId, Callback<SaleItemList> callback) {
        post("applyPromotionCode", params("code", code, "goodsId", goodsId, "unitId", unitId), new CouponParser2(), callback);
    }

    public static void validatePromotion(String code, String goodsId, String unitId, Callback<SaleItemList> callback) {
        get("validatePromotion", params("code", code, "goodsId", goodsId, "unitId", unitId), new CouponListParser(), callback);
    }

    // Orders

    public static void getOrder(String orderId, int cityId, Callback<Product2> callback) {
        get("getOrder", params("orderId", orderId, "cityId", cityId), new OrderParser(), callback);
    }

    public static void getWxOrder(String orderId, int cityId, Callback<Order> callback) {
        get("getWxOrder", params("orderId", orderId, "cityId", cityId), new OrderDetailParser(), callback);
    }

    /**
     * getOrders sends its filter as "type", while getWxOrders sends "direction"; both share
     * OrderListParser.
     */
    public static void getOrders(int page, int orderType, int count, String refTag, Callback<OrderList> callback) {
        get("getOrders", params("page", page, "type", orderType, "count", count, "r", refTag), new OrderListParser(), callback);
    }

    public static void getWxOrders(int page, int direction, int count, String refTag, Callback<OrderList> callback) {
        get("getWxOrders", params("page", page, "direction", direction, "count", count, "r", refTag), new OrderListParser(), callback);
    }

    /**
     * Sends the DELETE verb with orderId in the URL; the other order actions below send a POST.
     */
    public static void hideOrder(String orderId, Callback<KeyValueResult> callback) {
        delete("hideOrder", params("orderId", orderId), null, callback);
    }

    public static void cancelOrder(String orderId, Callback<KeyValueResult> callback) {
        post("cancelOrder", params("orderId", orderId), null, callback);
    }

    public static void confirmReceipt(String orderId, Callback<KeyValueResult> callback) {
        post("confirmReceipt", params("orderId", orderId), null, callback);
    }

    public static void sendOrderMessage(String orderId, String content, Callback<KeyValueResult> callback) {
        post("sendOrderMessage", params("orderId", orderId, "content", content), null, callback);
    }

    public static void getOrderStatus(String orderId, Callback<SortOptionList> callback) {
        get("getOrderStatus", params("orderId", orderId), new NoticeParser(), callback);
    }

    public static void getOrderShareParams(String orderId, String content, Callback<Article> callback) {
        get("getOrderShareParams", params("orderId", orderId, "content", content), new ShareParser(), callback);
    }

    /**
     * The callback comes first here, unlike the other calls, and the statuses are joined by hand
     * because join takes only string lists.
     */
    public static void getOrderCount(Callback<KeyValueResult> callback, int[] statuses) {
        StringBuilder sb = new StringBuilder();
        for (int status : statuses) {
            // Appends a comma before every status after the first; for example {1, 3} becomes
            // "1,3". A null array throws NullPointerException.
            sb.append(sb.length() > 0 ? "," : "").append(status);
        }
        get("getOrderCount", params("status", sb.toString()), null, callback);
    }

    /**
     * Sends no parameters, so the server answers for the user named by the auth header.
     */
    public static void getScore(Callback<KeyValueResult> callback) {
        get("getScore", null, null, callback);
    }

    // Payment

    public static void payAlipay(String orderId, Callback<KeyValueResult> callback) {
        post("payAlipay", params("orderId", orderId), null, callback);
    }

    public static void payUnionpay(String orderId, int channel, Callback<KeyValueResult> callback) {
        post("payUnionpay", params("orderId", orderId, "channel", channel), null, callback);
    }

    public static void payBilling(String orderId, Callback<KeyValueResult> callback) {
        post("payBilling", params("orderId", orderId), null, callback);
    }

    // Favourites

    public static void getFavorites(int cityId, int pageIndex, int pageSize, String collectionType, Callback<OrderRequest> callback) {
        get("getFavorites", params("cityId", cityId, "page", pageIndex, "count", pageSize, "type", collectionType), new GoodsListParser(), callback);
    }

    /**
     * The ids are comma-joined and sent in the DELETE URL; favoriteStrategies does the same with
     * its own key.
     */
    public static void favoriteGoods(ArrayList<String> goodsIds, Callback<KeyValueResult> callback) {
        delete("favoriteGoods", params("goodsIds", join(goodsIds)), null, callback);
    }

    public static void getFavoriteStrategies(int pageIndex, int pageSize, String collectionType, Callback<ProductList> callback) {
        get("getFavoriteStrategies", params("page", pageIndex, "count", pageSize, "type", collectionType), new BannerParser(), callback);
    }

    public static void favoriteStrategies(ArrayList<String> ids, Callback<KeyValueResult> callback) {
        delete("favoriteStrategies", params("ids", join(ids)), null, callback);
    }

    // Reviews

    public static void getCommentForm(String itemId, String orderId, Callback<SearchResult> callback) {
        get("getCommentForm", params("itemId", itemId, "orderId", orderId), new ScoreParser(), callback);
    }

    /**
     * This overload is chosen by its (int, String) arguments and, unlike the (String, String)
     * form, parses with TypeListParser into a SearchFilter.
     */
    public static void getCommentForm(int cityId, String tag, Callback<SearchFilter> callback) {
        get("getCommentForm", params("cityId", cityId, "tag", tag), new TypeListParser(), callback);
    }

    public static void getOrderComments(String orderId, Callback<CartGroupList> callback) {
        get("getOrderComments", params("orderId", orderId), new CommentParser(), callback);
    }

    /**
     * The rates object is sent as its JSON text through String.valueOf, and images is
     * comma-joined, so images must not be null.
     */
    public static void createOrderComment(int itemId, String orderId, int cityId, String content, JSONObject rates,
            int anonymous, ArrayList<String> images, Callback<Choice> callback) {
        post("createOrderComment", params("itemId", itemId, "orderId", orderId, "cityId", cityId, "content", content,
                "rates", rates, "anonymous", anonymous, "images", join(images)), new SharePromotionParser(), callback);
    }

    /**
     * Same encoding as createOrderComment, sent with PUT and keyed by commentId instead of item
     * and order.
     */
    public static void updateComment(int commentId, String content, JSONObject rates, int anonymous, ArrayList<String> images,
            Callback<Choice> callback) {
        put("updateComment", params("commentId", commentId, "content", content, "rates", rates, "anonymous", anonymous,
                "images", join(images)), new SharePromotionParser(), callback);
    }

    // Uploads

    public static void getUploadToken(Callback<AuthSession> callback) {
        get("getUploadToken", null, new UploadTokenParser(), callback);
    }

    /**
     * Both token calls parse with UploadTokenParser; this one adds the scope.
     */
    public static void getUploadTokenByScope(String scope, Callback<AuthSession> callback) {
        get("getUploadTokenByScope", params("scope", scope), new UploadTokenParser(), callback);
    }

    /**
     * Sends the file as a multipart form to the upload URL that the token answer named.
     */
    public static void uploadImage(String actionUrl, String authorization, final String objectKey, final String filePath,
            final String scope, Callback<UploadConfig> callback) {
        // Tying the boundary to the current time in milliseconds makes it differ between uploads.
        final String boundary = "----upload" + System.currentTimeMillis();
        // Passes no RequestParams because the body is built by hand below; the URL is the caller's
        // actionUrl, not one from url().
        ApiRequest<UploadConfig> request = new ApiRequest<UploadConfig>(Request.Method.POST, actionUrl, null,
                new UploadConfigParser(), callback) {
            @Override
            public String getBodyContentType() {
                // The content type must name the same boundary that separates the parts in
                // getBody.
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                // The body holds three parts in this order: key, scope, then the file bytes, with
                // the filename taken from the last segment of filePath.
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // A null objectKey or scope turns into the text null through string
                    // concatenation instead of being left out.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + objectKey
                            + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"scope\"\r\n\r\n" + scope
                            + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + new File(filePath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The file is read when getBody runs, not when uploadImage is called, so it
                    // must still exist at that point.
                    InputStream in = new FileInputStream(filePath);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of file, which ends the loop; with a non-empty buffer
                    // it never returns 0, so the > 0 test stops only at the end.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // The closing delimiter adds two dashes after the boundary, marking the last
                    // part.
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    return out.toByteArray();
                } catch (IOException e) {
                    return null;
                }
            }
        };
        // Uses the authorization text from the token answer for this one request.
        request.addHeader("Authorization", authorization);
        // The shared header is refreshed as in the verb helpers, even though this request is
        // queued directly.
        RequestManager.getInstance().refreshAuthHeader();
        // Queued straight on RequestManager, so the parser and callback given to ApiRequest handle
        // the answer.
        RequestManager.getInstance().addRequest(request);
    }
}
