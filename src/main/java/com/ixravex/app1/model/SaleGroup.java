package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The coupons offered on an order form, with the tip shown above them.
 */
public class SaleGroup implements Serializable {

    private String title;

    /**
     * Null until the first coupon is added.
     */
    private ArrayList<SaleItem> saleItems;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTip(String tip) {
        this.title = tip;
    }

    public void addSaleItem(SaleItem item) {
        if (this.saleItems == null) {
            this.saleItems = new ArrayList<SaleItem>();
        }
        this.saleItems.add(item);
    }

    public void addItem(SaleItem item) {
        addSaleItem(item);
    }

    public ArrayList<SaleItem> getSaleItems() {
        return this.saleItems;
    }
}
