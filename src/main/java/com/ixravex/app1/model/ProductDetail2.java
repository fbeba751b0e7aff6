/*
 * Holds one product's display data as a ParseResult, where most setters fill a field whose name
 * differs from their own; only six getters read values back.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

public class ProductDetail2 implements ParseResult {
    
    private String detail;
    
    private String name;
    
    private int id;
    
    private double price;

    /**
     * setLabel1 fills code and setLabel2 fills category; like the other string fields without a
     * getter, such as title from setUnitId and startTime from setImgCoverLabel, they are only
     * written here.
     */
    private String code;
    
    /**
     * Set by setOriPrice; price and marketPrice are separate doubles, and only price has a getter.
     */
    private double marketPrice;
    
    private String cover;
    
    private String address;
    
    private String endTime;
    
    private int limit;
    
    /**
     * Filled by setUri and read by getUrl.
     */
    private String brand;
    
    private String category;
    
    /**
     * Filled by setInfo and read by getPriceText.
     */
    private String description;
    
    /**
     * Stored by setSize with no getter, as are sold from setUnit, status from setBrandId and limit
     * from setImgCoverLabelColor.
     */
    private int stock;
    
    private int sold;
    
    private int status;

    /**
     * Filled by setImgCover and read by getMaskUrl.
     */
    private String sku;
    
    /**
     * Filled by setImg and read by getImageUrl.
     */
    private String image;
    
    private String title;
    
    private String unit;
    
    private String startTime;
    
    private String remark;

    public String getImageUrl() {
        return image;
    }
    
    public void setOriPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setImg(String image) {
        this.image = image;
    }

    public String getName() {
        return this.name;
    }
    
    public void setPrice(double price) {
        this.price = price;
    }
    
    public void setSize(int stock) {
        this.stock = stock;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getMaskUrl() {
        return sku;
    }
    
    public void setUnit(int sold) {
        this.sold = sold;
    }
    
    public void setLabel1(String code) {
        this.code = code;
    }
    
    public String getUrl() {
        return brand;
    }

    public void setBrandId(int status) {
        this.status = status;
    }
    
    public void setLabel2(String category) {
        this.category = category;
    }
    
    public double getPrice() {
        return this.price;
    }

    public void setImgCoverLabelColor(int limit) {
        this.limit = limit;
    }
   
    public void setImgCover(String sku) {
        this.sku = sku;
    }

    public String getPriceText() {
        return this.description;
    }
    
    public void setUri(String brand) {
        this.brand = brand;
    }
    
    public void setInfo(String detail) {
        this.description = detail;
    }

    public void setUnitId(String title) {
        this.title = title;
    }
    
    public void setLabel(String cover) {
        this.cover = cover;
    }

    public void setR(String unit) {
        this.unit = unit;
    }
    
    public void setBrandName(String address) {
        this.address = address;
    }
    
    public void setImgCoverLabel(String startTime) {
        this.startTime = startTime;
    }
    
    public void setInfo1(String remark) {
        this.remark = remark;
    }
    
    public void setInfo2(String endTime) {
        this.endTime = endTime;
    }
}
