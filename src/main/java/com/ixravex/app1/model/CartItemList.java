/*
 * Parse result wrapping a list of CartItem values that is set as a whole.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class CartItemList
        implements ParseResult {
    private ArrayList<CartItem> items;

    /**
     * Null until setItems is called; the stored list is returned as is.
     */
    public ArrayList<CartItem> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
    }
}
