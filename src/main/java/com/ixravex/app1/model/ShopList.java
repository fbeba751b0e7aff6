/*
 * Collects the stores of one city as a ParseResult: shops starts empty, addShop appends in call
 * order, and getShops returns the live list. setCityName and getCityName share title, while
 * setZoomLevel stores total and setCityCenter stores description.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class ShopList implements ParseResult {

    private String title;

    private String description;

    private int total;

    private ArrayList<ShopInfo> shops = new ArrayList<ShopInfo>();

    public ShopList() {
        super();
    }

    public String getCityName() {
        return this.title;
    }

    public void setZoomLevel(int total) {
        this.total = total;
    }

    public void addShop(ShopInfo shop) {
        this.shops.add(shop);
    }

    public void setCityCenter(String description) {
        this.description = description;
    }

    public ArrayList<ShopInfo> getShops() {
        return this.shops;
    }

    public void setCityName(String title) {
        this.title = title;
    }
}
