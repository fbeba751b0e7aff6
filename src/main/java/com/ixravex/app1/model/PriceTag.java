package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A priced accessory such as tableware or candles. id holds the free count and price the unit
 * price; setFreeCount and setUnitPrice go through setId and setPrice, so subclasses that keep
 * their own fields see the values too.
 */
public class PriceTag implements Serializable {

    private int id;

    private double price;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setFreeCount(int freeCount) {
        setId(freeCount);
    }

    public void setUnitPrice(double unitPrice) {
        setPrice(unitPrice);
    }
}
