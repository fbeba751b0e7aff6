/*
 * Plain record of a name, a phone and a detail text, the entry type that AddressBook collects.
 */
package com.ixravex.app1.model;

public class CompactAddress {
    private String name;
    private String phone;
    private String detail;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * Stores the phone number that getPhone returns.
     */
    public void setLocation(String phone) {
        this.phone = phone;
    }

    public String getDetail() {
        return this.detail;
    }

    /**
     * Fills the detail field read by getDetail and toString.
     */
    public void setAddress(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return this.name + "\n" + this.detail;
    }
}
