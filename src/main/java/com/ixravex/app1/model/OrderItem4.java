/*
 * Describes one line of an order, with title, quantity, price, spec, image and note, kept as
 * Serializable data. Accessor pairs share a field rather than a name: setStatus and getStatus hold
 * quantity, setTime and getTime hold the long price, setReceiverOrderId and getReceiverOrderId
 * hold spec, and setAvatar and getAvatar hold the image URL.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class OrderItem4 implements Serializable {

    private String title;
    
    private int quantity;
    
    /**
     * Held as a whole number through setTime and getTime; no currency unit is fixed here.
     */
    private long price;
    
    private String spec;
    
    private String imageUrl;
    
    private String note;
    
    /**
     * Stays 0 until setColor is called; no range is checked.
     */
    private int stock;

    public String getMessage() {
        return this.note;
    }
    
    public void setStatus(int quantity) {
        this.quantity = quantity;
    }
    
    public void setTime(long price) {
        this.price = price;
    }
    
    public void setMessage(String note) {
        this.note = note;
    }

    public String getName() {
        return this.title;
    }
    
    public void setColor(int stock) {
        this.stock = stock;
    }
    
    public void setName(String title) {
        this.title = title;
    }

    public long getTime() {
        return this.price;
    }

    public void setReceiverOrderId(String spec) {
        this.spec = spec;
    }
    
    public int getStatus() {
        return this.quantity;
    }
    
    public void setAvatar(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public int getColor() {
        return stock;
    }

    public String getReceiverOrderId() {
        return this.spec;
    }

    public String getAvatar() {
        return this.imageUrl;
    }
}
