package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Named bundle with a count, a tag, notices and an optional voucher.
 */
public class Bundle2 implements Serializable {
    
    private String name;
    
    private int count;
    
    /**
     * Starts null, unlike most model lists here; getGoods covers that case.
     */
    private ArrayList<Notice2> notices;
    
    private String description;
    
    private String tag;

    /**
     * Package-private, so other classes in this package can read or assign it directly.
     */
    Voucher voucher;
    
    public String getName() {
        return this.name;
    }
    
    public void setId(int count) {
        this.count = count;
    }
    
    public void setAction(Voucher voucher) {
        this.voucher = voucher;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setGrades(ArrayList<Notice2> notices) {
        this.notices = notices;
    }
    
    public String getInfo() {
        return description;
    }

    public void setTitle(String description) {
        this.description = description;
    }
    
    public String getLogo() {
        return tag;
    }
    
    public void setImg(String tag) {
        this.tag = tag;
    }

    /**
     * Creates and keeps an empty list on first use, so this never returns null, even after
     * setGrades(null).
     */
    public ArrayList<Notice2> getGoods() {
        if (this.notices == null) {
            notices = new ArrayList<Notice2>();
        }
        return notices;
    }
    
    public Voucher getLink() {
        return voucher;
    }
}
