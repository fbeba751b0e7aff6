package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

/**
 * Parser result for one product. It is not Serializable, and only image, name, sku, brand, price
 * and description have getters.
 */
public class ProductDetail2 implements ParseResult {
    
    private String detail;
    
    private String name;
    
    private int id;
    
    /**
     * Doubles, so sums or comparisons of prices can show floating-point rounding.
     */
    private double price;

    private String code;
    
    private double marketPrice;
    
    private String cover;
    
    private String address;
    
    /**
     * Start and end times are kept as raw strings, not parsed or compared.
     */
    private String endTime;
    
    /**
     * limit, stock, sold and status default to 0, with no range checks.
     */
    private int limit;
    
    private String brand;
    
    private String category;
    
    private String description;
    
    private int stock;
    
    private int sold;
    
    private int status;

    private String sku;
    
    private String image;
    
    private String title;
    
    private String unit;
    
    private String startTime;
    
    private String remark;

    public String getImage() {
        return image;
    }
    
    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return this.name;
    }
    
    public void setPrice(double price) {
        this.price = price;
    }
    
    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getSku() {
        return sku;
    }
    
    public void setSold(int sold) {
        this.sold = sold;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public String getBrand() {
        return brand;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public double getPrice() {
        return this.price;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
   
    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getDescription() {
        return this.description;
    }
    
    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
