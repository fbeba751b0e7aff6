/*
 * Wraps the label list: items stays null until setItems, and getItems returns that same list, not
 * a copy.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The labels of the product page.
 */
public class ItemList2 implements Serializable {

    private ArrayList<Notice2> items;

    public ArrayList<Notice2> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Notice2> items) {
        this.items = items;
    }
}
