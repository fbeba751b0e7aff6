/*
 * Pairs a list of GoodsInfo tiers with a count and a rate; setScore fills the rate that getRate
 * returns, and the tier list stays null until setTiers, with getTiers returning the same
 * reference.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PriceTier implements Serializable {
    
    private int count;
    
    private ArrayList<GoodsInfo> tiers;
    
    private double rate;

    public double getRate() {
        return rate;
    }

    public void setScore(double rate) {
        this.rate = rate;
    }

    public void setCount(int count) {
        this.count = count;
    }
    
    public void setTiers(ArrayList<GoodsInfo> tiers) {
        this.tiers = tiers;
    }
    
    public int getCount() {
        return this.count;
    }
    
    public ArrayList<GoodsInfo> getTiers() {
        return this.tiers;
    }
}
