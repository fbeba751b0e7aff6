package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

/**
 * 商品
 */
public class Product2 implements ParseResult, Serializable {

    /**
     * Fixed so that serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String shortName;
    private String subtitle;
    private String brand;
    private String imageUrl;
    private String description;
    /**
     * The lists start empty so the add* methods work right after construction. The set* methods
     * can still replace them with null.
     */
    private ArrayList<Attribute> attributes = new ArrayList<Attribute>();
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
    private ArrayList<ProductImage> images = new ArrayList<ProductImage>();
    private ArrayList<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
    private ArrayList<Sku> skus = new ArrayList<Sku>();
    private ArrayList<SpecGroup> specGroups = new ArrayList<SpecGroup>();
    private Address pickupAddress;
    private Address shipAddress;
    private Evaluation evaluation;
    /**
     * Extras starts as an empty instance, while the other single-object fields stay null until
     * set.
     */
    private Extras extras = new Extras();
    private PriceInfo priceInfo;
    private Promotion promotion;
    private PromotionInfo promotionInfo;
    private Seller seller;
    private Seller distributor;
    private ServiceInfo serviceInfo;
    private ShippingInfo shipping;
    private Sku defaultSku;
    private Sku selectedSku;
    private ShopInfo shopInfo;

    private int sales;
    /**
     * -1.0 is the starting value and means no price has been set. Code that reads the price should
     * check for it before formatting or summing.
     */
    private double price = -1.0d;
    private int stock;

    public PriceInfo getPriceInfo() {
        return this.priceInfo;
    }

    public Seller getSeller() {
        return this.seller;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public void setDefaultSku(Sku defaultSku) {
        this.defaultSku = defaultSku;
    }

    /**
     * Appends to the current list. This throws if setAttributes-style replacement has left the
     * list null; here only the constructor value guards it.
     */
    public void addAttribute(Attribute a) {
        this.attributes.add(a);
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public void setShipAddress(Address shipAddress) {
        this.shipAddress = shipAddress;
    }

    /**
     * Appends to the current history list, which only the field initializer creates.
     */
    public void addSearchHistory(SearchHistory history) {
        this.searchHistories.add(history);
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    public void setPromotionInfo(PromotionInfo promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    public void setShipping(ShippingInfo shipping) {
        this.shipping = shipping;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSpecGroups(ArrayList<SpecGroup> specGroups) {
        this.specGroups = specGroups;
    }

    public Seller getDistributor() {
        return this.distributor;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * Appends to the current sku list. setDefaultSku and setSelectedSku do not add to this list,
     * and no check ties them to it.
     */
    public void addSku(Sku sku) {
        this.skus.add(sku);
    }

    public void setDistributor(Seller distributor) {
        this.distributor = distributor;
    }

    public void setPickupAddress(Address pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCoupons(ArrayList<Coupon> coupons) {
        this.coupons = coupons;
    }

    public Evaluation getEvaluation() {
        return this.evaluation;
    }

    public void setSelectedSku(Sku selectedSku) {
        this.selectedSku = selectedSku;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(ArrayList<ProductImage> images) {
        this.images = images;
    }

    public ArrayList<Attribute> getAttributes() {
        return this.attributes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public ArrayList<SpecGroup> getSpecGroups() {
        return this.specGroups;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return this.description;
    }

    public String getId() {
        return this.id;
    }

    public int getSales() {
        return this.sales;
    }

    public Address getShipAddress() {
        return this.shipAddress;
    }

    public Address getPickupAddress() {
        return this.pickupAddress;
    }

    public Promotion getPromotion() {
        return this.promotion;
    }

    public ArrayList<Coupon> getCoupons() {
        return this.coupons;
    }

    public ServiceInfo getServiceInfo() {
        return this.serviceInfo;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public ArrayList<ProductImage> getImages() {
        return this.images;
    }

    public Sku getDefaultSku() {
        return this.defaultSku;
    }


    public ArrayList<Sku> getSkus() {
        return this.skus;
    }

    public Sku getSelectedSku() {
        return this.selectedSku;
    }

    public PromotionInfo getPromotionInfo() {
        return this.promotionInfo;
    }

    public ShopInfo getShopInfo() {
        return this.shopInfo;
    }

    public double getPrice() {
        return this.price;
    }

    public int getStock() {
        return this.stock;
    }

    public ShippingInfo getShipping() {
        return this.shipping;
    }
}
