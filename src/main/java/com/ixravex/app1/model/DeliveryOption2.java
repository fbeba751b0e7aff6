package com.ixravex.app1.model;

import java.util.ArrayList;

/**
 * A delivery mode (type 0 delivery, 1 pickup) with its label, tip and pay types.
 */
public class DeliveryOption2 {

    private int type;

    private String label;

    private String tip;

    /**
     * Null until the first addItem, so a mode without pay types has no list.
     */
    private ArrayList<OptionItem> items;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTip() {
        return this.tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void addItem(OptionItem item) {
        if (this.items == null) {
            this.items = new ArrayList<OptionItem>();
        }
        this.items.add(item);
    }

    /**
     * The pay types, in the order they were added.
     */
    public ArrayList<OptionItem> getOptions() {
        return this.items;
    }

    /**
     * The same list as getOptions.
     */
    public ArrayList<OptionItem> getPromotions() {
        return this.items;
    }
}
