/*
 * Describes one store as Serializable data, with accessor names that differ from fields:
 * setAddress fills city, setTip street, setPhone zipCode, setPoint email and setId level, each
 * read by the getter for that field. Both setTel and setGroupName write tel, so whichever runs
 * last is what getTel returns.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class ShopInfo implements Serializable {

    /**
     * Fixed so serialized stores stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = -7468336374798344007L;
    
    private String name;

    private String city;

    private String street;

    private String tel;

    private String email;

    private String zipCode;

    private int level;

    private String remark;

    private String pointText;

    public String getEmail() {
        return this.email;
    }
    
    public void setId(int level) {
        this.level = level;
    }

    public void setPoint(String email) {
        this.email = email;
    }

    public String getTel() {
        return this.tel;
    }

    public void setGuidance(String remark) {
        this.remark = remark;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getLevel() {
        return this.level;
    }

    public void setPhone(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return this.city;
    }

    public void setAddress(String city) {
        this.city = city;
    }

    public String getStreet() {
        return this.street;
    }

    public void setTip(String street) {
        this.street = street;
    }

    public void setPointText(String pointText) {
        this.pointText = pointText;
    }

    /**
     * The store group's name, which the store list groups and heads its sections by (getTel).
     */
    public void setGroupName(String groupName) {
        this.tel = groupName;
    }

    @Override
    public String toString() {
        // Joins name and city with a newline; a null field shows as the text "null", so a store
        // named "A" with no city prints "A" then "null".
        return this.name + "\n" + this.city;
    }
}
