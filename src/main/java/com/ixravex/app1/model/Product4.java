/*
 * Bundles the sub-models of one product page, such as page, shipping, brand bundle, price tiers,
 * permissions, accounts and params, into one ParseResult, with two long times that start at 0.
 * Setters and getters are matched by field, not by name, so code that fills one value must read it
 * back through the partner given below.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class Product4 implements ParseResult, Serializable {

    /**
     * Set by setSkuInfo, read by getSkuPage.
     */
    private Page page;

    /**
     * Set by setProductDetailJson, read by getDetailData.
     */
    private String title;
    
    /**
     * Set by setOrderInfo, read by getLinks.
     */
    private OrderInfo2 orderInfo;
    
    /**
     * Set by setOperationInfo, read by getShopInfo.
     */
    private ItemList itemList;

    /**
     * Set by setLabelInfo, read by getDelivers.
     */
    private ItemList2 itemList2;
    
    /**
     * Set by setProductInfo, read by getGoodsInfo.
     */
    private Shipping shipping;
    
    private Bundle2 bundle;
    
    /**
     * Three Account slots: supplierAccount through setShippingInfo and getShippingInfo,
     * agentAccount through setShippingTimeInfo and getShippingTimeInfo, and account through
     * setShippingFare and getShippingFare.
     */
    private Account supplierAccount;
    
    private Account agentAccount;
    
    /**
     * Set by setCommentInfo, read by getComments.
     */
    private PriceTier priceTier;
    
    /**
     * Set by setConsultInfo, read by getConsult.
     */
    private AuthToken authToken;
    
    private Account account;

    /**
     * Set by setProductDetailInfo; no getter returns it.
     */
    private ArrayList<Notice2> notices; 
    
    /**
     * Set by setMetadata, read by getConfig.
     */
    private Permissions permissions;
    
    /**
     * Set by setR, read by getRef.
     */
    private String remark;
    
    /**
     * createTime comes in by setSysTime and goes out by getSysTime; updateTime comes in by
     * setTimeOffset and goes out by getTimestamp.
     */
    private long createTime = 0;

    private long updateTime = 0;
    
    private ParamInfo paramInfo;
    
    /**
     * Set by setPromiseInfo, read by getPromises.
     */
    private ActionGroup actionGroup;
    
    public ActionGroup getPromises() {
        return actionGroup;
    }

    public void setSysTime(long createTime) {
        this.createTime = createTime;
    }
    
    public void setOrderInfo(OrderInfo2 orderInfo) {
        this.orderInfo = orderInfo;
    }
    
    public void setProductParamsInfo(ParamInfo paramInfo) {
        this.paramInfo = paramInfo;
    }
    
    public void setPromiseInfo(ActionGroup actionGroup) {
        this.actionGroup = actionGroup;
    }

    public void setConsultInfo(AuthToken authToken) {
        this.authToken = authToken;
    }
    
    public void setBrandInfo(Bundle2 bundle2) {
        this.bundle = bundle2;
    }
    
    public void setCommentInfo(PriceTier priceTier) {
        this.priceTier = priceTier;
    }
    
    public void setMetadata(Permissions permissions) {
        this.permissions = permissions;
    }
    
    public void setOperationInfo(ItemList itemList) {
        this.itemList = itemList;
    }

    public void setProductInfo(Shipping shipping) {
        this.shipping = shipping;
    }
    
    public void setShippingFare(Account account) {
        this.account = account;
    }
    
    public void setSkuInfo(Page page) {
        this.page = page;
    }

    public void setLabelInfo(ItemList2 itemList2) {
        this.itemList2 = itemList2;
    }

    public void setProductDetailJson(String title) {
        this.title = title;
    }

    public void setProductDetailInfo(ArrayList<Notice2> notices) {
        this.notices = notices;
    }
    
    public ParamInfo getParams() {
        return paramInfo;
    }
    
    public void setTimeOffset(long time) {
        updateTime = time;
    }
    
    public void setShippingInfo(Account supplierAccount) {
        this.supplierAccount = supplierAccount;
    }
    
    public void setR(String remark) {
        this.remark = remark;
    }
    
    public AuthToken getConsult() {
        return authToken;
    }

    public void setShippingTimeInfo(Account agentAccount) {
        this.agentAccount = agentAccount;
    }
    
    public Permissions getConfig() {
        return this.permissions;
    }
    
    public Shipping getGoodsInfo() {
        return this.shipping;
    }
    
    public Page getSkuPage() {
        return this.page;
    }

    public ItemList getShopInfo() {
        return this.itemList;
    }

    public Bundle2 getBrand() {
        return bundle;
    }

    public PriceTier getComments() {
        return priceTier;
    }

    public ItemList2 getDelivers() {
        return this.itemList2;
    }

    public Account getShippingFare() {
        return account;
    }

    public String getDetailData() {
        return this.title;
    }

    public String getRef() {
        return this.remark;
    }

    public OrderInfo2 getLinks() {
        return orderInfo;
    }

    public Account getShippingInfo() {
        return supplierAccount;
    }
    
    public Account getShippingTimeInfo() {
        return agentAccount;
    }
    
    public long getSysTime() {
        return createTime;
    }
    
    public long getTimestamp() {
        return updateTime;
    }
}
