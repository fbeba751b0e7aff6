package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

/**
 * Top-level parser result that groups many sub-objects. Each starts null and its getter returns
 * null until the matching setter runs. Serializing it needs every non-null member to be
 * Serializable, or writing throws NotSerializableException.
 */
public class Product4 implements ParseResult, Serializable {

    private Page page;

    private String title;
    
    private OrderInfo2 orderInfo;
    
    private ItemList itemList;

    private ItemList2 itemList2;
    
    private Shipping shipping;
    
    private Bundle2 bundle;
    
    /**
     * Supplier, agent and plain account are three separate references, set and read independently.
     */
    private Account supplierAccount;
    
    private Account agentAccount;
    
    private PriceTier priceTier;
    
    private AuthToken authToken;
    
    private Account account;

    /**
     * Has a setter but no getter in this class.
     */
    private ArrayList<Notice2> notices; 
    
    private Permissions permissions;
    
    private String remark;
    
    /**
     * Both times default to 0 and store whatever number the setter gets; no unit is applied.
     */
    private long createTime = 0;

    private long updateTime = 0;
    
    private ParamInfo paramInfo;
    
    private ActionGroup actionGroup;
    
    public ActionGroup getActionGroup() {
        return actionGroup;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    
    public void setOrderInfo(OrderInfo2 orderInfo) {
        this.orderInfo = orderInfo;
    }
    
    public void setParamInfo(ParamInfo paramInfo) {
        this.paramInfo = paramInfo;
    }
    
    public void setActionGroup(ActionGroup actionGroup) {
        this.actionGroup = actionGroup;
    }

    public void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }
    
    public void setBundle(Bundle2 bundle2) {
        this.bundle = bundle2;
    }
    
    public void setPriceTier(PriceTier priceTier) {
        this.priceTier = priceTier;
    }
    
    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }
    
    public void setItemList(ItemList itemList) {
        this.itemList = itemList;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }
    
    public void setAccount(Account account) {
        this.account = account;
    }
    
    public void setPage(Page page) {
        this.page = page;
    }

    public void setItemList2(ItemList2 itemList2) {
        this.itemList2 = itemList2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotices(ArrayList<Notice2> notices) {
        this.notices = notices;
    }
    
    public ParamInfo getParamInfo() {
        return paramInfo;
    }
    
    /**
     * Stores the value as given, with no check against createTime.
     */
    public void setUpdateTime(long time) {
        updateTime = time;
    }
    
    public void setSupplierAccount(Account supplierAccount) {
        this.supplierAccount = supplierAccount;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public AuthToken getAuthToken() {
        return authToken;
    }

    public void setAgentAccount(Account agentAccount) {
        this.agentAccount = agentAccount;
    }
    
    public Permissions getPermissions() {
        return this.permissions;
    }
    
    public Shipping getShipping() {
        return this.shipping;
    }
    
    public Page getPage() {
        return this.page;
    }

    public ItemList getItemList() {
        return this.itemList;
    }

    public Bundle2 getBundle() {
        return bundle;
    }

    public PriceTier getPriceTier() {
        return priceTier;
    }

    public ItemList2 getItemList2() {
        return this.itemList2;
    }

    public Account getAccount() {
        return account;
    }

    public String getTitle() {
        return this.title;
    }

    public String getRemark() {
        return this.remark;
    }

    public OrderInfo2 getOrderInfo() {
        return orderInfo;
    }

    public Account getSupplierAccount() {
        return supplierAccount;
    }
    
    public Account getAgentAccount() {
        return agentAccount;
    }
    
    public long getCreateTime() {
        return createTime;
    }
    
    public long getUpdateTime() {
        return updateTime;
    }
}
