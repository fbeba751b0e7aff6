package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SKU block of the product page. total is the sold count, pageSize the stock count and title
 * the default unit id. itemMap holds the SKUs by their "propId:valueId;..." key, and items the
 * properties.
 */
public class Page implements Serializable {

    private int total;

    private int pageSize;

    private String title;

    private HashMap<String, Goods> itemMap;

    private ArrayList<OrderGroup> items;

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HashMap<String, Goods> getItemMap() {
        return this.itemMap;
    }

    public void setItemMap(HashMap<String, Goods> itemMap) {
        this.itemMap = itemMap;
    }

    public HashMap<String, Goods> getGoodsMap() {
        return this.itemMap;
    }

    public ArrayList<OrderGroup> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<OrderGroup> items) {
        this.items = items;
    }

    public ArrayList<OrderGroup> getGroups() {
        return this.items;
    }
}
