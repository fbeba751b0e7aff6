package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

/**
 * The saved consignees, in the order they were added.
 */
public class Cart implements ParseResult {

    private ArrayList<OrderItem> items = new ArrayList<OrderItem>();

    public void addItem(OrderItem item) {
        this.items.add(item);
    }

    public ArrayList<OrderItem> getItems() {
        return this.items;
    }
}
