package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A contact: sort is its id, tag its phone and label the tip shown under it. The order form holds
 * it as its ticket and shop.
 */
public class FilterOption implements Serializable {

    private int sort;

    private String name;

    private String tag;

    private String label;

    private double fee;

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The tip, as set with setLabel.
     */
    public String getDescription() {
        return this.label;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getFee() {
        return this.fee;
    }

    /**
     * The fee, as set with setFee.
     */
    public double getPrice() {
        return this.fee;
    }

    /**
     * Name and phone separated by a space, as the order form shows the contact.
     */
    @Override
    public String toString() {
        return this.name + " " + this.tag;
    }
}
