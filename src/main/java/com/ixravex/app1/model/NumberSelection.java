/*
 * Records the options chosen for one item, such as number candles, extra cutlery, custom words and
 * price, and turns the chosen candle digits into a JSON array through toJsonArray. OrderSummary
 * reads its extraCutlery, candles, customWords, customCandles and both candle lists to build its
 * summary text.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class NumberSelection implements Serializable {
    
    /**
     * Fixed so serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 3022429261165113214L;
    
    private String code; 
    
    private int sequence;
    
    private String title;
    
    private String subtitle;
    
    private double price;
    
    private int candles;

    /**
     * Both candle lists start empty; the setters replace the reference, so passing null makes
     * toJsonArray throw NullPointerException when it loops over that list.
     */
    private ArrayList<Integer> paidCandles = new ArrayList<Integer>();
    
    private int extraCutlery;
    
    private String remark;
    
    private ArrayList<Integer> freeCandles = new ArrayList<Integer>();
    
    private int count;
    
    private int customWords;
    
    private int customCandles;

    private int total = 0;
    
    /**
     * True only for 0 to 9, so toJsonArray drops any value of 10 or more and any negative one.
     */
    private boolean isDigit(int num) {
        return num >= 0 && num <= 9;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setPrice(double price) {
        this.price = price;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public void setPaidCandles(ArrayList<Integer> paidCandles) {
        this.paidCandles = paidCandles;
    }
    
    public double getPrice() {
        return price;
    }
    
    public void setExtraCutlery(int extraCutlery) {
        this.extraCutlery = extraCutlery;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setFreeCandles(ArrayList<Integer> freeCandles) {
        this.freeCandles = freeCandles;
    }
    
    public int getExtraCutlery() {
        return extraCutlery;
    }
    
    public void setCandles(int candles) {
        this.candles = candles;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public int getCandles() {
        return candles;
    }
    
    public void setCustomWords(int customWords) {
        this.customWords = customWords;
    }
    
    public int getCustomWords() {
        return customWords;
    }

    public void setCustomCandles(int customCandles) {
        this.customCandles = customCandles;
    }

    public String getRemark() {
        return remark;
    }
    
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    
    public int getCustomCandles() {
        return customCandles;
    }
    
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSequence() {
        return sequence;
    }

    public ArrayList<Integer> getPaidCandles() {
        return paidCandles;
    }
    
    public ArrayList<Integer> getFreeCandles() {
        return freeCandles;
    }
    
    public String getCode() {
        return code;
    }
    
    /**
     * Builds the array with free candles first, then paid ones, keeping list order and dropping
     * entries outside 0 to 9; for example free [1, 2] and paid [12, 5] give [1, 2, 5]. A null
     * element throws NullPointerException when unboxed for isDigit.
     */
    public JSONArray toJsonArray() {
        JSONArray candles = new JSONArray();
        for (Integer cd : freeCandles) {
            if (isDigit(cd))
                candles.put(cd.intValue());
        }
        for (Integer cd : paidCandles) {
            if (isDigit(cd))
                candles.put(cd.intValue());
        }
        return candles;
    }
}
