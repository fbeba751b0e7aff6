/*
 * Serializable, cloneable cart line holding a product, a state code, a title, a quantity, a note
 * and a price. equals compares all six of these.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

import com.ixravex.app1.util.StringUtils;

public class CartItem
        implements Serializable, Cloneable {
    private OrderItem product;
    private int state;
    private String title;
    private int quantity;
    private String note;
    private double price;

    public int getQuantity() {
        return this.quantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setProduct(OrderItem product) {
        this.product = product;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Titles that StringUtils.isBlank reports as blank read as "", which equals relies on when it
     * calls equals on the result.
     */
    public String getTitle() {
        if (StringUtils.isBlank(this.title)) {
            return "";
        }
        return this.title;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getPrice() {
        return this.price;
    }

    /**
     * Object.clone makes a shallow copy, so the product reference is shared with the copy. Any
     * exception is swallowed, and null is returned instead.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        CartItem obj = null;
        try {
            obj = (CartItem) super.clone();
        } catch (Exception localException) {
        }
        return obj;
    }

    public OrderItem getProduct() {
        return this.product;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if ((obj instanceof CartItem)) {
            CartItem o = (CartItem) obj;
            // The scalar fields must all match first. Title and note go through their getters, so
            // two items whose notes are both blank compare equal.
            if ((getQuantity() == o.getQuantity()) && (getTitle().equals(o.getTitle())) && (getPrice() == o.getPrice()) && (getState() == o.getState()) && (getNote().equals(o.getNote()))) {
                OrderItem p = getProduct();
                OrderItem op = o.getProduct();
                // The same product reference, including both null, counts as equal, and exactly
                // one null counts as unequal. Otherwise the product's own equals decides.
                if (p == op) {
                    return true;
                }
                if ((op == null) || (p == null)) {
                    return false;
                }
                return p.equals(op);
            }
            return false;
        }
        return false;
    }

    public String getNote() {
        if (StringUtils.isBlank(this.note)) {
            return "";
        }
        return this.note;
    }
}
