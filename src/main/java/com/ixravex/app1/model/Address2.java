package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.io.Serializable;

/**
 * A city. type is the city code and city its name. province holds the pinyin index, street the
 * province name, detail the pinyin group key and district the list tag ("#" for hot cities).
 */
public class Address2 implements ParseResult, Serializable {

    private int type;

    private String city;

    private String province;

    private String street;

    private String detail;

    private String district;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return this.street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDistrict() {
        return this.district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
