package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * One line of an order, held in Order's items list. It is not a ParseResult itself.
 */
public class OrderItem4 implements Serializable {

    private String title;
    
    private int quantity;
    
    /**
     * A long, unlike the double prices in SpecItem2 and ProductDetail2, so only whole numbers fit.
     */
    private long price;
    
    private String spec;
    
    private String imageUrl;
    
    private String note;
    
    /**
     * Stays 0 until setStock is called; no range is checked.
     */
    private int stock;

    public String getNote() {
        return this.note;
    }
    
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    
    public void setPrice(long price) {
        this.price = price;
    }
    
    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return this.title;
    }
    
    public void setStock(int stock) {
        this.stock = stock;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public long getPrice() {
        return this.price;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
    
    public int getQuantity() {
        return this.quantity;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public int getStock() {
        return stock;
    }

    public String getSpec() {
        return this.spec;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
