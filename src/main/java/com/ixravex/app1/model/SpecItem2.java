/*
 * Overrides the id and price accessors of PriceTag with fields of its own, so code holding it as a
 * PriceTag reads and writes these; setTip stores a name that no getter returns.
 */
package com.ixravex.app1.model;

public class SpecItem2 extends PriceTag {
    
    private int id;
    
    private String name;
    
    private double price;
    
    @Override
    public int getId() {
        return this.id;
    }
    
    @Override
    public void setPrice(double price) {
         this.price = price;
    }
    
    @Override
    public void setId(int id) {
        this.id = id;
    }
    
    public void setTip(String name) {
        this.name = name;
    }
    
    @Override
    public double getPrice() {
        return this.price;
    }
}
