package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A coupon. price is its value, discount the minimum charge, unit the creation time, stock the
 * days to expiry, imageUrl the expiry date, description the scope (or a promotion code), remark
 * its uri and note the referrer tag. onSale means disabled, count is the use status and checked
 * means exclusive. The order-form parser sets the same fields under the response's own names
 * (setValue, setCreateOn, ...).
 */
public class SaleItem implements Serializable {

    private int id;

    private String name;

    private double price;

    private String unit;

    private int stock;

    private String imageUrl;

    private String description;

    private String remark;

    private boolean onSale;

    private int count;

    private double discount;

    private boolean checked;

    private String note;

    private boolean visible;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setValue(double value) {
        this.price = value;
    }

    /**
     * The coupon's value, the same as getPrice.
     */
    public double getAmount() {
        return this.price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCreateOn(String createOn) {
        this.unit = createOn;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setExpire(int expire) {
        this.stock = expire;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setExpireOn(String expireOn) {
        this.imageUrl = expireOn;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScope(String scope) {
        this.description = scope;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUri(String uri) {
        this.remark = uri;
    }

    public boolean isOnSale() {
        return this.onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }

    public void setDisable(boolean disable) {
        this.onSale = disable;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUseStatus(int useStatus) {
        this.count = useStatus;
    }

    public double getDiscount() {
        return this.discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setMinCharge(double minCharge) {
        this.discount = minCharge;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setExclusive(boolean exclusive) {
        this.checked = exclusive;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
