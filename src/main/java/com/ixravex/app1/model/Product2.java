/*
 * Serializable parse result for a product record: text fields, a price, sales and stock counts,
 * many object references, and six lists. Setters and add methods fill the fields, and getters read
 * them back under names that differ from the fields. For example, getPhone returns imageUrl and
 * getPrice returns the description text. The lists and extras start non-null; the other references
 * stay null until set.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

/**
 * 商品
 */
public class Product2 implements ParseResult, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String shortName;
    private String subtitle;
    private String brand;
    private String imageUrl;
    private String description;
    private ArrayList<Region> attributes = new ArrayList<Region>();
    private ArrayList<SaleItem> coupons = new ArrayList<SaleItem>();
    private ArrayList<OrderMessage> images = new ArrayList<OrderMessage>();
    private ArrayList<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
    private ArrayList<OrderInfo> skus = new ArrayList<OrderInfo>();
    private ArrayList<Coupon> specGroups = new ArrayList<Coupon>();
    private Address pickupAddress;
    private Address shipAddress;
    private ShopInfo evaluation;
    private OrderDraft extras = new OrderDraft();
    private PriceInfo priceInfo;
    private Notice promotion;
    private ShareItem promotionInfo;
    private OrderParty seller;
    private OrderParty distributor;
    private KeyValue serviceInfo;
    private ContactInfo shipping;
    private OrderInfo defaultSku;
    private OrderInfo selectedSku;
    private PointsInfo shopInfo;

    private int sales;
    /**
     * Starts at -1.0, so getFinalPrice returns -1.0 until setPrice is called.
     */
    private double price = -1.0d;
    private int stock;

    /**
     * getEcard returns priceInfo, and getSender returns seller.
     */
    public PriceInfo getEcard() {
        return this.priceInfo;
    }

    public OrderParty getSender() {
        return this.seller;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public void setDefaultSku(OrderInfo defaultSku) {
        this.defaultSku = defaultSku;
    }

    /**
     * attributes, searchHistories and skus have no setter, so addAttribute, addSearchHistory and
     * addSku always append to the lists created with the object.
     */
    public void addAttribute(Region a) {
        this.attributes.add(a);
    }

    public void setSeller(OrderParty seller) {
        this.seller = seller;
    }

    public void setServiceInfo(KeyValue serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    public void setPromotion(Notice promotion) {
        this.promotion = promotion;
    }

    public void setShipAddress(Address shipAddress) {
        this.shipAddress = shipAddress;
    }

    public void addSearchHistory(SearchHistory history) {
        this.searchHistories.add(history);
    }

    public void setShopInfo(PointsInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public void setPromotionInfo(ShareItem promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    public void setShipping(ContactInfo shipping) {
        this.shipping = shipping;
    }

    public void setExtras(OrderDraft extras) {
        this.extras = extras;
    }

    public void setEvaluation(ShopInfo evaluation) {
        this.evaluation = evaluation;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSpecGroups(ArrayList<Coupon> specGroups) {
        this.specGroups = specGroups;
    }

    /**
     * Returns the distributor field.
     */
    public OrderParty getReceiver() {
        return this.distributor;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void addSku(OrderInfo sku) {
        this.skus.add(sku);
    }

    public void setDistributor(OrderParty distributor) {
        this.distributor = distributor;
    }

    public void setPickupAddress(Address pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCoupons(ArrayList<SaleItem> coupons) {
        this.coupons = coupons;
    }

    /**
     * Returns the evaluation field set by setEvaluation.
     */
    public ShopInfo getPickupShop() {
        return this.evaluation;
    }

    public void setSelectedSku(OrderInfo selectedSku) {
        this.selectedSku = selectedSku;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(ArrayList<OrderMessage> images) {
        this.images = images;
    }

    /**
     * Returns the live attributes list that addAttribute fills.
     */
    public ArrayList<Region> getActions() {
        return this.attributes;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns brand. getGoods returns specGroups, and getPhone returns imageUrl.
     */
    public String getStatusHint() {
        return this.brand;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public ArrayList<Coupon> getGoods() {
        return this.specGroups;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return this.imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Returns the description text, not the numeric price; getFinalPrice returns the double.
     */
    public String getPrice() {
        return this.description;
    }

    /**
     * getOrderId returns id, getType returns the sales count, and getCreateTime returns stock.
     */
    public String getOrderId() {
        return this.id;
    }

    public int getType() {
        return this.sales;
    }

    /**
     * getContact returns shipAddress, and getConsignee returns pickupAddress.
     */
    public Address getContact() {
        return this.shipAddress;
    }

    public Address getConsignee() {
        return this.pickupAddress;
    }

    /**
     * getCourier returns promotion, and getService returns serviceInfo.
     */
    public Notice getCourier() {
        return this.promotion;
    }

    /**
     * Returns the coupons field set by setCoupons.
     */
    public ArrayList<SaleItem> getSaleItems() {
        return this.coupons;
    }

    public KeyValue getService() {
        return this.serviceInfo;
    }

    /**
     * getUrl returns title, and getRemark returns subtitle.
     */
    public String getUrl() {
        return this.title;
    }

    public String getRemark() {
        return this.subtitle;
    }

    public ArrayList<OrderMessage> getMessages() {
        return this.images;
    }

    /**
     * getAttachments returns defaultSku, and getInvoice returns selectedSku.
     */
    public OrderInfo getAttachments() {
        return this.defaultSku;
    }


    /**
     * Returns the skus list that addSku fills, not the coupons field.
     */
    public ArrayList<OrderInfo> getCoupons() {
        return this.skus;
    }

    public OrderInfo getInvoice() {
        return this.selectedSku;
    }

    /**
     * getDelivery returns promotionInfo, and getExchange returns shipping.
     */
    public ShareItem getDelivery() {
        return this.promotionInfo;
    }

    public PointsInfo getPointsInfo() {
        return this.shopInfo;
    }

    public double getFinalPrice() {
        return this.price;
    }

    public int getCreateTime() {
        return this.stock;
    }

    public ContactInfo getExchange() {
        return this.shipping;
    }
}
