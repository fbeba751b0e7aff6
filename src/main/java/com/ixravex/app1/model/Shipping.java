package com.ixravex.app1.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shipping details. getAddress uses android.text.TextUtils, so it needs the Android runtime or a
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
     * fee, count and weight are plain ints with no unit or range enforced; all default to 0.
     */
    private int fee;
    
    private int count;
    
    private int weight;
    
    private boolean enabled;
    
    /**
     * Starts null, and getTags returns it as is until setTags is called.
     */
    private ArrayList<String> tags;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setCount(int count) {
        this.count = count;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
 
    public String getPhone() {
        return this.phone;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }
   
    public void setProvider(String provider) {
        this.provider = provider;
    }
   
    public ArrayList<String> getTags() {
        return this.tags;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
    public void setTrackingNo(String trackingNo) {
        this.trackingNo = trackingNo;
    }
    
    public int getCount() {
        return this.count;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public String getProvider() {
        return this.provider;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTrackingNo() {
        return this.trackingNo;
    }

    /**
     * Turns both null and empty into "", so this getter never returns null. The other string
     * getters can.
     */
    public String getAddress() {
        return TextUtils.isEmpty(address) ? "" : address;
    }
    
    public String getRemark() {
        return this.remark;
    }
}
