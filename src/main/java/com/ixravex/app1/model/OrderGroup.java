package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An SKU property: count is its property id, name its name and goods its values.
 */
public class OrderGroup implements Serializable {

    private int count;

    private String name;

    private ArrayList<Notice2> goods;

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The property id, the same as getCount.
     */
    public int getId() {
        return this.count;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Notice2> getGoods() {
        return this.goods;
    }

    public void setGoods(ArrayList<Notice2> goods) {
        this.goods = goods;
    }
}
