package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

/**
 * Parsed order. The serialVersionUID is pinned, so serialized copies stay readable after
 * compatible field changes.
 */
public class Order implements ParseResult, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String orderNo;
    
    private String orderId;
    
    private String shopName;
    
    /**
     * Lists start empty rather than null. setItems and setCoupons replace the reference with
     * whatever is passed, null included.
     */
    private ArrayList<OrderItem4> items = new ArrayList<OrderItem4>();
    
    private ShopInfo shop;
    
    private String remark;
    
    /**
     * 0 until setCreateTime is called.
     */
    private long createTime = 0;
    
    private int status;
    
    private boolean paid;
    
    /**
     * itemCount and totalCount are stored on their own and never derived from items.size(), so
     * callers must keep them in step.
     */
    private int itemCount = 0;
    
    private String buyerName;
    
    /**
     * regions and searchHistories have no setter. They grow through addRegion and
     * addSearchHistory, but getRegions hands out the live list.
     */
    private ArrayList<Region> regions = new ArrayList<Region>();

    private String buyerPhone;
    
    private int commentCount = 0;
    
    private ArrayList<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
    
    /**
     * commented, paid and refunded are separate flags; nothing here ties them to status.
     */
    private boolean commented;
    
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    private int totalCount;
    
    private String address;
    
    /**
     * Stays null until setShareContent is called.
     */
    private ShareContent shareContent;
    
    private boolean refunded;
    
    private String shippingNo;
    
    public String getOrderId() {
        return orderId;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    
    /**
     * Appends with no null or duplicate check.
     */
    public void addRegion(Region region) {
        this.regions.add(region);
    }
    
    public void addSearchHistory(SearchHistory h) {
        this.searchHistories.add(h);
    }
    
    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }
    
    public void setShop(ShopInfo shop) {
        this.shop = shop;
    }
    
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    
    public void setItems(ArrayList<OrderItem4> items) {
        this.items = items;
    }
    
    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }
    
    public ShareContent getShareContent() {
        return shareContent;
    }
   
    public void setStatus(int status) {
        this.status = status;
    }
    
    public void setShippingNo(String shippingNo) {
        this.shippingNo = shippingNo;
    }
    
    public void setCoupons(ArrayList<Coupon> coupons) {
        this.coupons = coupons;
    }
    
    public void setPaid(boolean paid) {
        this.paid = paid;
    }
    
    public int getTotalCount() {
        return totalCount;
    }
    
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public void setCommented(boolean commented) {
        this.commented = commented;
    }
    
    public String getShippingNo() {
        return shippingNo;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
    
    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    /**
     * Returns the internal list, not a copy, so changes by the caller show up in this order.
     */
    public ArrayList<OrderItem4> getItems() {
        return items;
    }
    
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
    
    public int getItemCount() {
        return this.itemCount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
    
    public int getCommentCount() {
        return this.commentCount;
    }
    
    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<Region> getRegions() {
        return this.regions;
    }
    
    public ArrayList<Coupon> getCoupons() {
        return this.coupons;
    }
    
    public String getShopName() {
        return this.shopName;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public boolean isPaid() {
        return this.paid;
    }

    public String getRemark() {
        return this.remark;
    }
    
    public boolean isCommented() {
        return this.commented;
    }
}
