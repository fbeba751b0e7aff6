package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.io.Serializable;

/**
 * A consignee. title is the province, subtitle the city, amount the city id, spec the county,
 * quantity the county id and unit the street address. brand is the name, code the phone, image
 * the second phone, price the shipping fare, category the tip and detail the area id or, once the
 * fare is known, the coordinate.
 */
public class OrderItem implements ParseResult, Serializable {

    private int id;

    private String title;

    private String subtitle;

    private int amount;

    private String spec;

    private int quantity;

    private String unit;

    private String brand;

    private String code;

    private String image;

    private double price;

    private String category;

    private String detail;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getSpec() {
        return this.spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Stores an area id as the detail text.
     */
    public void setDetail(int areaId) {
        this.detail = String.valueOf(areaId);
    }

    /**
     * The address on one line: province, city, county and street separated by spaces.
     */
    public String summaryLine() {
        return this.title + " " + this.subtitle + " " + this.spec + " " + this.unit;
    }

    /**
     * The name and the phone separated by a space.
     */
    public String brandWithCode() {
        return this.brand + " " + this.code;
    }
}
