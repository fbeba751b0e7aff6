package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * One SKU of the product page. The parser stores unitId as name, skuDescription as code,
 * skuPrivilege as address, img as unit, oriPrice as weight and maxOrderCnt/minOrderCnt as
 * limit/step; the other getters read the same fields under their own names.
 */
public class Goods implements Serializable {

    private String name;

    private String code;

    private String address;

    private double price;

    private String unit;

    private double weight;

    private boolean enabled;

    private int stock;

    private long startTime;

    private long endTime;

    private String description;

    private String image;

    private double discount;

    private long updateTime;

    /**
     * No per-order limit until one is set.
     */
    private int limit = Integer.MAX_VALUE;

    private int step = 1;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitId() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getUnitPrice() {
        return this.price;
    }

    /**
     * The SKU image.
     */
    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * The SKU image, the same as getUnit.
     */
    public String getImage() {
        return this.unit;
    }

    /**
     * The original price.
     */
    public double getWeight() {
        return this.weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getOriginalPrice() {
        return this.weight;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStock() {
        return this.stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * The promotion's expiry time (promotionExpireAt), in seconds.
     */
    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The promotion's start time (promotionStartAt), in seconds.
     */
    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The text shown while the promotion runs (promotionExpireDescription).
     */
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The promotion start description.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * The page's server time, in seconds.
     */
    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getMaxBuyCount() {
        return this.limit;
    }

    public int getStep() {
        return this.step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
