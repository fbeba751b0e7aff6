package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

/**
 * The price table of a product; getData returns null until setItems is called.
 */
public class PriceCalc implements ParseResult {

    private ArrayList<ServiceItem> items;

    public void setItems(ArrayList<ServiceItem> items) {
        this.items = items;
    }

    public ArrayList<ServiceItem> getData() {
        return this.items;
    }
}
