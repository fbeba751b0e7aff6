package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

/**
 * The city list: the hot cities as items, every other city as extras, and the data's time stamp.
 */
public class Basket implements ParseResult {

    private ArrayList<Address2> items;

    /**
     * Null until addExtras is first called.
     */
    private ArrayList<Address2> extras;

    private long updateTime;

    public ArrayList<Address2> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Address2> items) {
        this.items = items;
    }

    /**
     * Appends the cities to the extras.
     */
    public void addExtras(ArrayList<Address2> cities) {
        if (this.extras == null) {
            this.extras = new ArrayList<Address2>();
        }
        this.extras.addAll(cities);
    }

    public ArrayList<Address2> getExtras() {
        return this.extras;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
