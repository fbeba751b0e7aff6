/*
 * Holds the order form of a product in one mutable object that parsers fill through setters and
 * screens read through getters. Several setters write the same field, so when more than one is
 * called the last call wins. The delivery schedule lives in linked maps whose insertion order is
 * the display order, while per-date slots and prices sit in plain maps keyed by the date string.
 * The coupon, contact and consignee flags start as true, and the points cap starts at -1, until a
 * setter changes them.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The order form of a product: prices, delivery and pickup modes, the delivery schedule,
 * accessories, coupons, the consignee and contact, and points. The two order-form parsers fill
 * it under different names (for example setShOptionGroup and setShippingOption are the same
 * delivery mode); the getters read one field for each.
 */
public class ProductDetail implements ParseResult {

    /**
     * Written by both setRef and setR and read by both getReferrer and getReferer; the last setter
     * called decides the value.
     */
    private String ref;

    private int goodsId;

    /**
     * The sale price; getPrice and getSalePrice both return it, and hasDiscount compares it with
     * skuPrice.
     */
    private double price;

    private double oriPrice;

    private double skuPrice;

    private boolean hasPrivilege;

    private int orderType;

    private String notice;

    private String productName;

    private String pic;

    private boolean presale;

    private String descUrl;

    /**
     * A whole number; getDeliverFee returns it without conversion.
     */
    private int shippingFare;

    private String shippingTips;

    /**
     * Shown unless the response says otherwise.
     */
    private boolean showCoupon = true;

    /**
     * Like showCoupon, this is true until setShowContact says otherwise; needContact reads it.
     */
    private boolean showContact = true;

    /**
     * Also true until setShowConsignee changes it, and it is separate from consignee, so it can be
     * true while consignee is still null.
     */
    private boolean showConsignee = true;

    /**
     * getScore returns this field, while getPoints returns userScoreTotal; the getter names do not
     * match the field names, so check which one a caller needs.
     */
    private int userScore;

    private int userScoreTotal;

    /**
     * -1 means no cap on the share of the price that points may pay.
     */
    private double userScoreRatio = -1;

    private int nonLocal;

    private String typeTip;

    /**
     * Stays null until one of setShOptionGroup or setShippingOption is called, and
     * getDeliveryOption then returns null.
     */
    private DeliveryOption2 deliveryOption;

    private DeliveryOption2 pickupOption;

    private ShopInfo pickupShop;

    private String scheduleTip;

    private String title;

    private String ztTip;

    private String ztTitle;

    /**
     * Global time slots, date labels, display labels of the dates, and each date's own time
     * slots. Insertion order is the order shown.
     */
    private LinkedHashMap<String, Integer> timeSlots = new LinkedHashMap<String, Integer>();

    private LinkedHashMap<String, Integer> dates = new LinkedHashMap<String, Integer>();

    private LinkedHashMap<String, Integer> dateLabels = new LinkedHashMap<String, Integer>();

    /**
     * The outer map is only looked up by date key, while each inner map keeps its own insertion
     * order.
     */
    private HashMap<String, LinkedHashMap<String, Integer>> timesByDate = new HashMap<String, LinkedHashMap<String, Integer>>();

    /**
     * Filled only by setDatePrice, so it is empty, not null, when no date has a price.
     */
    private HashMap<String, Double> datePrices = new HashMap<String, Double>();

    private OrderSummary summary;

    private SaleGroup coupons;

    /**
     * An int mode rather than a flag; getInvoiceMode passes the number through unchanged.
     */
    private int enableInvoice;

    /**
     * Null until setConsignee is called.
     */
    private OrderItem consignee;

    private String consigneeTip;

    private FilterOption contact;

    private String remarkPlaceholder;

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setR(String r) {
        this.ref = r;
    }

    public String getReferrer() {
        return this.ref;
    }

    public String getReferer() {
        return this.ref;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The price actually paid per unit.
     */
    public double getSalePrice() {
        return this.price;
    }

    public void setOriPrice(double oriPrice) {
        this.oriPrice = oriPrice;
    }

    /**
     * The original price, paid per unit when an exclusive coupon is used.
     */
    public double getSpecialPrice() {
        return this.oriPrice;
    }

    public void setSkuPrice(double skuPrice) {
        this.skuPrice = skuPrice;
    }

    /**
     * The unit price of the chosen spec before any privilege.
     */
    public double getListPrice() {
        return this.skuPrice;
    }

    /**
     * Whether the sale price is below the list price.
     */
    public boolean hasDiscount() {
        // Strict comparison: with price 88 and skuPrice 98 it returns true, with both at 98 it
        // returns false, and with neither set both are 0.0, so it returns false.
        return this.price < this.skuPrice;
    }

    public void setHasPrivilege(boolean hasPrivilege) {
        this.hasPrivilege = hasPrivilege;
    }

    /**
     * Reads the flag set by setHasPrivilege.
     */
    public boolean hasSubsidy() {
        return this.hasPrivilege;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getNotice() {
        return this.notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getImageUrl() {
        return this.pic;
    }

    public void setPresale(boolean presale) {
        this.presale = presale;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    public String getInstructionUrl() {
        return this.descUrl;
    }

    public void setShippingFare(int shippingFare) {
        this.shippingFare = shippingFare;
    }

    public int getDeliverFee() {
        return this.shippingFare;
    }

    public void setShippingTips(String shippingTips) {
        this.shippingTips = shippingTips;
    }

    public void setShowCoupon(boolean showCoupon) {
        this.showCoupon = showCoupon;
    }

    public boolean hasCoupon() {
        return this.showCoupon;
    }

    public void setShowContact(boolean showContact) {
        this.showContact = showContact;
    }

    public boolean needContact() {
        return this.showContact;
    }

    public void setShowConsignee(boolean showConsignee) {
        this.showConsignee = showConsignee;
    }

    public boolean needConsignee() {
        return this.showConsignee;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public int getScore() {
        return this.userScore;
    }

    public void setUserScoreTotal(int userScoreTotal) {
        this.userScoreTotal = userScoreTotal;
    }

    public int getPoints() {
        return this.userScoreTotal;
    }

    public void setUserScoreRatio(double userScoreRatio) {
        this.userScoreRatio = userScoreRatio;
    }

    public double getScoreRate() {
        return this.userScoreRatio;
    }

    /**
     * Returns the same value as getScoreRate, including the -1 default that means no cap.
     */
    public double getPointsRate() {
        return this.userScoreRatio;
    }

    /**
     * 1 when the goods are sent from another city.
     */
    public void setNonLocal(int nonLocal) {
        this.nonLocal = nonLocal;
    }

    /**
     * Returns the value set by setNonLocal, so 1 here means the goods come from another city.
     */
    public int getDeliveryType() {
        return this.nonLocal;
    }

    public void setTypeTip(String typeTip) {
        this.typeTip = typeTip;
    }

    /**
     * Writes the same field as setTypeTip.
     */
    public void setDeliveryTip(String deliveryTip) {
        this.typeTip = deliveryTip;
    }

    public void setShOptionGroup(DeliveryOption2 option) {
        this.deliveryOption = option;
    }

    public void setShippingOption(DeliveryOption2 option) {
        this.deliveryOption = option;
    }

    public DeliveryOption2 getDeliveryOption() {
        return this.deliveryOption;
    }

    public void setZtOptionGroup(DeliveryOption2 option) {
        this.pickupOption = option;
    }

    /**
     * setZtOptionGroup and setPickupOption both write pickupOption.
     */
    public void setPickupOption(DeliveryOption2 option) {
        this.pickupOption = option;
    }

    public DeliveryOption2 getPickupOption() {
        return this.pickupOption;
    }

    public void setZtShop(ShopInfo shop) {
        this.pickupShop = shop;
    }

    /**
     * setZtShop, setShopInfo and setPickupShop all write pickupShop, so only the last value given
     * survives.
     */
    public void setShopInfo(ShopInfo shop) {
        this.pickupShop = shop;
    }

    public void setPickupShop(ShopInfo shop) {
        this.pickupShop = shop;
    }

    public ShopInfo getPickupShop() {
        return this.pickupShop;
    }

    public void setScheduleTip(String scheduleTip) {
        this.scheduleTip = scheduleTip;
    }

    /**
     * The delivery schedule tip.
     */
    public String getOrderNote() {
        return this.scheduleTip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the title given through setTitle.
     */
    public String getShippingTitle() {
        return this.title;
    }

    public void setZtTip(String ztTip) {
        this.ztTip = ztTip;
    }

    public String getPickupTip() {
        return this.ztTip;
    }

    public void setZtTitle(String ztTitle) {
        this.ztTitle = ztTitle;
    }

    public String getPickupTitle() {
        return this.ztTitle;
    }

    /**
     * A new label is appended at the end; reusing a label replaces its value but keeps its earlier
     * place in the order.
     */
    public void addTimeSlot(String label, int value) {
        this.timeSlots.put(label, value);
    }

    /**
     * The time slots shared by all dates.
     */
    public HashMap<String, Integer> getDateMap() {
        // Despite its name this returns the global time slots, not the dates. The declared type is
        // HashMap, but the object is the LinkedHashMap, so iterating it still gives insertion
        // order, and it is the live map rather than a copy.
        return this.timeSlots;
    }

    public void addDate(String label, int value) {
        this.dates.put(label, value);
    }

    /**
     * The dates under their own labels.
     */
    public HashMap<String, Integer> getTimeMap() {
        // Returns the dates map itself, so its iteration order is the order in which addDate was
        // called.
        return this.dates;
    }

    public void addDateLabel(String label, int value) {
        this.dateLabels.put(label, value);
    }

    /**
     * The same dates under their display labels, in the same order as getTimeMap.
     */
    public HashMap<String, Integer> getAltTimeMap() {
        return this.dateLabels;
    }

    public void setTimeSlots(String date, LinkedHashMap<String, Integer> times) {
        // Replaces any earlier slot map for the same date. The map is stored by reference, so
        // later changes the caller makes to it show up here.
        this.timesByDate.put(date, times);
    }

    /**
     * The time slots of one date, or null when the date has none of its own.
     */
    public HashMap<String, Integer> getTimesOf(String date) {
        return this.timesByDate.get(date);
    }

    public void setDatePrice(String date, double price) {
        // A second call for the same date overwrites the earlier price.
        this.datePrices.put(date, price);
    }

    public HashMap<String, Double> getPriceMap() {
        return this.datePrices;
    }

    public void setSummary(OrderSummary summary) {
        this.summary = summary;
    }

    /**
     * Writes the same field as setSummary; getAddition reads it.
     */
    public void setAccessories(OrderSummary summary) {
        this.summary = summary;
    }

    public OrderSummary getAddition() {
        return this.summary;
    }

    public void setCoupons(SaleGroup coupons) {
        this.coupons = coupons;
    }

    public SaleGroup getCouponList() {
        return this.coupons;
    }

    public void setEnableInvoice(int enableInvoice) {
        this.enableInvoice = enableInvoice;
    }

    public int getInvoiceMode() {
        return this.enableInvoice;
    }

    public OrderItem getConsignee() {
        return this.consignee;
    }

    public void setConsignee(OrderItem consignee) {
        this.consignee = consignee;
    }

    public String getConsigneeTip() {
        return this.consigneeTip;
    }

    public void setConsigneeTip(String consigneeTip) {
        this.consigneeTip = consigneeTip;
    }

    /**
     * Both getTicket and getStore return this same object.
     */
    public void setContact(FilterOption contact) {
        this.contact = contact;
    }

    /**
     * The orderer contact.
     */
    public FilterOption getTicket() {
        return this.contact;
    }

    /**
     * The orderer contact, as sent with the order.
     */
    public FilterOption getStore() {
        return this.contact;
    }

    public void setRemarkPlaceholder(String remarkPlaceholder) {
        this.remarkPlaceholder = remarkPlaceholder;
    }

    /**
     * Returns the placeholder given through setRemarkPlaceholder, or null if it was never set.
     */
    public String getRemarkHint() {
        return this.remarkPlaceholder;
    }
}
