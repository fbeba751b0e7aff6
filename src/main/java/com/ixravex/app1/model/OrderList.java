package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

/**
 * One page of orders and the description link sent with it.
 */
public class OrderList implements ParseResult {

    private String descUrl;

    private ArrayList<OrderItem2> items = new ArrayList<OrderItem2>();

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    /**
     * The description link shown above the list.
     */
    public String getMessage() {
        return this.descUrl;
    }

    public void addItem(OrderItem2 item) {
        this.items.add(item);
    }

    public ArrayList<OrderItem2> getItems() {
        return this.items;
    }

    public ArrayList<OrderItem2> getOrders() {
        return this.items;
    }
}
