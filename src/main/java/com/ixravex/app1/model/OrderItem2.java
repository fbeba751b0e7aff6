/*
 * Holds one order-list row as plain fields filled through setters. Most fields are read back
 * through one or more getters under other names, so several getters return the very same value and
 * a change to one field shows up in all of them.
 */
package com.ixravex.app1.model;

/**
 * One row of an order list: the order with its first goods and its first client action. orderType
 * tells gift orders apart (1 weixin gift, 2 asked gift; 5 on the receive list means a balance is
 * due).
 */
public class OrderItem2 {

    private String ref;

    private String id;

    private String status;

    private int warning;

    /**
     * Kept as text exactly as set; getPrice and getTotalPrice both return this string unparsed, so
     * any number formatting or parsing is left to the caller.
     */
    private String totalFee;

    private int statusColor;

    private int cityId;

    private boolean canDelete;

    /**
     * Read by both isWeixinOrder and isWeixinGift, so the two can never disagree.
     */
    private boolean wxOrder;

    /**
     * Also returned by getGiftType, so the gift codes described on the class are the same numbers
     * as the order type.
     */
    private int orderType;

    /**
     * Returned unchanged by getExpireTime; the class does no unit conversion.
     */
    private long expired;

    /**
     * Backs both getName and getProductName.
     */
    private String title;

    /**
     * Backs both getImage and getImageUrl.
     */
    private String image;

    private int goodsId;

    private String desc;

    /**
     * Backs both getUrl and getLinkUrl.
     */
    private String uri;

    /**
     * Backs both getAction and getActionType; actionLabel holds the text for this same action.
     */
    private int actionId;

    private String actionLabel;

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return this.id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusText() {
        return this.status;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPrice() {
        return this.totalFee;
    }

    public String getTotalPrice() {
        return this.totalFee;
    }

    public int getStatusColor() {
        return this.statusColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    public int getCityId() {
        return this.cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isDeletable() {
        return this.canDelete;
    }

    public void setWxOrder(boolean wxOrder) {
        this.wxOrder = wxOrder;
    }

    public boolean isWeixinOrder() {
        return this.wxOrder;
    }

    public boolean isWeixinGift() {
        return this.wxOrder;
    }

    public int getOrderType() {
        return this.orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getGiftType() {
        return this.orderType;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public long getExpireTime() {
        return this.expired;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return this.title;
    }

    public String getProductName() {
        return this.title;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return this.image;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getItemId() {
        return this.goodsId;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return this.uri;
    }

    public String getLinkUrl() {
        return this.uri;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getAction() {
        return this.actionId;
    }

    public int getActionType() {
        return this.actionId;
    }

    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public String getActionText() {
        return this.actionLabel;
    }
}
