/*
 * Carries one order as a ParseResult and Serializable object: ids, shop, status flags, counts,
 * text fields and several lists, all filled through setters. Many accessors are named apart from
 * the fields they use, so pairs are matched by field; for example setShippingFare and
 * getShippingFare hold itemCount, setExpireTips and getExpireTips hold shippingNo, and
 * setShowPrice with isShowPrice holds the commented flag. Some values, such as shop, status and
 * buyerPhone, are stored here with no getter.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class Order implements ParseResult, Serializable {
    
    /**
     * Fixed at 1 so serialized orders keep matching this class across recompiles.
     */
    private static final long serialVersionUID = 1L;
    
    private String orderNo;
    
    private String orderId;
    
    /**
     * Written by setTime and read by getTime.
     */
    private String shopName;
    
    /**
     * Lists start empty rather than null. setFriends and setGoods replace the reference with
     * whatever is passed, null included.
     */
    private ArrayList<OrderItem4> items = new ArrayList<OrderItem4>();
    
    private ShopInfo shop;
    
    /**
     * Written by setMessage and read by getMessage.
     */
    private String remark;
    
    /**
     * 0 until setExpired is called.
     */
    private long createTime = 0;
    
    private int status;
    
    /**
     * Backs setEnableEdit and isEnableEdit; false until set.
     */
    private boolean paid;
    
    private int itemCount = 0;
    
    /**
     * Written by setClientDesc and read by getClientDesc.
     */
    private String buyerName;
    
    /**
     * regions and searchHistories have no setter. They grow through addClientAction and
     * addSection, but getClientActions hands out the live list.
     */
    private ArrayList<Region> regions = new ArrayList<Region>();

    private String buyerPhone;
    
    /**
     * Backs setReceivedCount and getReceivedCount, starting at 0.
     */
    private int commentCount = 0;
    
    private ArrayList<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
    
    private boolean commented;
    
    /**
     * Exposed by getGoods and replaced by setGoods; after setGoods(null), getGoods returns null.
     */
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    private int totalCount;
    
    /**
     * Written by both setTotalFee and setTotalPrice, so whichever is called last decides what
     * getTotalFee returns; for example setTotalFee("10") then setTotalPrice("12") leaves "12".
     */
    private String address;
    
    private ShareContent shareContent;
    
    private boolean refunded;
    
    private String shippingNo;
    
    public String getOrderId() {
        return orderId;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    
    public void setExpired(long createTime) {
        this.createTime = createTime;
    }
    
    /**
     * Appends without checks, so null entries and duplicates are kept in call order.
     */
    public void addClientAction(Region region) {
        this.regions.add(region);
    }
    
    public void addSection(SearchHistory h) {
        this.searchHistories.add(h);
    }
    
    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }
    
    public void setShopInfo(ShopInfo shop) {
        this.shop = shop;
    }
    
    public void setId(String orderId) {
        this.orderId = orderId;
    }
    
    /**
     * Replaces the list reference; getFriends then returns the caller's own list object, so later
     * changes made on either side are shared.
     */
    public void setFriends(ArrayList<OrderItem4> items) {
        this.items = items;
    }
    
    public void setHideGoodsInfo(boolean refunded) {
        this.refunded = refunded;
    }
    
    public ShareContent getShareContent() {
        return shareContent;
    }
   
    public void setStatus(int status) {
        this.status = status;
    }
    
    public void setExpireTips(String shippingNo) {
        this.shippingNo = shippingNo;
    }
    
    public void setGoods(ArrayList<Coupon> coupons) {
        this.coupons = coupons;
    }
    
    public void setEnableEdit(boolean paid) {
        this.paid = paid;
    }
    
    public int getTotalCount() {
        return totalCount;
    }
    
    public void setShippingFare(int itemCount) {
        this.itemCount = itemCount;
    }
    
    public void setTotalFee(String address) {
        this.address = address;
    }

    /**
     * Same field as setTotalFee: the client-side total replaces the server's text.
     */
    public void setTotalPrice(String totalPrice) {
        this.address = totalPrice;
    }
    
    public void setShowPrice(boolean commented) {
        this.commented = commented;
    }
    
    public String getExpireTips() {
        return shippingNo;
    }

    public void setReceivedCount(int commentCount) {
        this.commentCount = commentCount;
    }
    
    public void setDescUrl(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public ArrayList<OrderItem4> getFriends() {
        return items;
    }
    
    public void setTime(String shopName) {
        this.shopName = shopName;
    }
    
    public int getShippingFare() {
        return this.itemCount;
    }

    public void setNumber(String orderNo) {
        this.orderNo = orderNo;
    }
    
    public int getReceivedCount() {
        return this.commentCount;
    }
    
    public void setClientDesc(String buyerName) {
        this.buyerName = buyerName;
    }

    public long getExpired() {
        return this.createTime;
    }

    public void setMessage(String remark) {
        this.remark = remark;
    }

    public ArrayList<Region> getClientActions() {
        return this.regions;
    }
    
    public ArrayList<Coupon> getGoods() {
        return this.coupons;
    }
    
    public String getTime() {
        return this.shopName;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public boolean isEnableEdit() {
        return this.paid;
    }

    public String getMessage() {
        return this.remark;
    }
    
    public boolean isShowPrice() {
        return this.commented;
    }

    public String getClientDesc() {
        return this.buyerName;
    }

    public String getTotalFee() {
        return this.address;
    }
}
