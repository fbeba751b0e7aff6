/*
 * Serializable address record returned as a parse result, filled through setters for id, phone,
 * name, address and a default flag. The getters read these fields back under other names.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

import com.ixravex.app1.parser.ParseResult;

public class Address
        implements ParseResult, Serializable {
    private String id;
    private String phone;
    private String name;
    private String address;
    private boolean isDefault;

    /**
     * Returns the id field set by setId; the name field is read through getArea.
     */
    public String getName() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDetail() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reports the flag stored by setDefault.
     */
    public boolean isAnonymous() {
        return this.isDefault;
    }

    @Override
    public String toString() {
        // Joins name and address with a newline; a null field prints as the text null.
        return this.name + "\n" + this.address;
    }
}
