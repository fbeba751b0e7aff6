package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A card or chocolate plate: the free count, the unit price, the most words allowed and a tip.
 */
public class CardAccessory implements Serializable {

    private int freeCount;

    private double unitPrice;

    private int maxWords;

    private String tip;

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    /**
     * The free count.
     */
    public int getCount() {
        return this.freeCount;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * The unit price.
     */
    public double getPrice() {
        return this.unitPrice;
    }

    public void setMaxWords(int maxWords) {
        this.maxWords = maxWords;
    }

    public int getMaxWords() {
        return this.maxWords;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
