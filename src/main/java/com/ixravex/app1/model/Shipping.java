/*
 * Stores shipping details set field by field, with accessor pairs matched by field: setId and
 * getId hold type, setSaleStatus and getStatus hold count, setBrief and getBrief hold phone,
 * setRootCate and getType hold provider, setMUrl and getShareUrl hold trackingNo, and setShareDesc
 * and getShareText hold remark. setTitle writes address, which comes back only through getTag.
 */
package com.ixravex.app1.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shipping details. getTag uses android.text.TextUtils, so it needs the Android runtime or a
 * mocked framework to run.
 */
public class Shipping implements Serializable {

    private String name;
    
    private String phone;
    
    private String address;
    
    private String provider;
    
    private String trackingNo;
    
    private String remark;
    
    private int type;
    
    /**
     * fee, weight and enabled are set by setCategoryId, setFavoCount and setCartEnabled, and no
     * getter here reads them.
     */
    private int fee;
    
    private int count;
    
    private int weight;
    
    private boolean enabled;
    
    /**
     * Starts null, and getImages returns it as is until setImages is called.
     */
    private ArrayList<String> tags;

    public int getId() {
        return type;
    }

    public void setId(int type) {
        this.type = type;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setImages(ArrayList<String> tags) {
        this.tags = tags;
    }
    
    public void setCartEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setSaleStatus(int count) {
        this.count = count;
    }

    public void setBrief(String phone) {
        this.phone = phone;
    }
 
    public String getBrief() {
        return this.phone;
    }

    public void setCategoryId(int fee) {
        this.fee = fee;
    }
   
    public void setRootCate(String provider) {
        this.provider = provider;
    }
   
    public ArrayList<String> getImages() {
        return this.tags;
    }

    public void setFavoCount(int weight) {
        this.weight = weight;
    }
    public void setMUrl(String trackingNo) {
        this.trackingNo = trackingNo;
    }
    
    public int getStatus() {
        return this.count;
    }
    
    public void setTitle(String address) {
        this.address = address;
    }
    
    public String getType() {
        return this.provider;
    }
    
    public void setShareDesc(String remark) {
        this.remark = remark;
    }

    public String getShareUrl() {
        return this.trackingNo;
    }

    public String getTag() {
        // TextUtils.isEmpty is true for null and for a zero-length string, so the result is "" in
        // both cases and never null; any other address comes back unchanged.
        return TextUtils.isEmpty(address) ? "" : address;
    }
    
    public String getShareText() {
        return this.remark;
    }
}
