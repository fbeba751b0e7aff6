package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

/**
 * A parsed list of coupons; getSaleItems returns null until setSaleItems is called.
 */
public class SaleItemList implements ParseResult {

    private ArrayList<SaleItem> saleItems;

    public ArrayList<SaleItem> getSaleItems() {
        return this.saleItems;
    }

    public void setSaleItems(ArrayList<SaleItem> saleItems) {
        this.saleItems = saleItems;
    }
}
