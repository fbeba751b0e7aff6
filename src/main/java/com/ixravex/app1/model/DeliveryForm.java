/*
 * Collects a delivery contact and address as a ParseResult, filled field by field through setters
 * whose names differ from the fields they fill; for example setOpenId stores district and
 * setCountry stores street. Only two values are read back: getNickname returns what setNickname
 * stored, and getAvatarUrl returns what setHeadImgUrl stored.
 */
package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

public class DeliveryForm implements ParseResult {
    
    private String name;
    
    private int type;

    private String province;
    
    private String city;
    
    private String district;
    
    private String street;
    
    private String detail;
    
    private String remark;
    
    public String getNickname() {
        return this.name;
    }

    public void setSex(int type) {
        this.type = type;
    }
    
    public void setNickname(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return this.detail;
    }
    
    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }
    
    public void setOpenId(String district) {
        this.district = district;
    }
    
    public void setCountry(String street) {
        this.street = street;
    }
    
    public void setHeadImgUrl(String detail) {
        this.detail = detail;
    }
    
    public void setUnionId(String remark) {
        this.remark = remark;
    }
}
