package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A priced part of an order. For the accessories it holds the total (amount) and their names
 * (tags); for a privilege its name and value; for the invoice the header (name), the receiver's
 * name (phone), phone (address) and address (remark), and the invoice fee (amount). The field
 * names follow the setters the order parser calls.
 */
public class OrderInfo implements Serializable {

    /**
     * The privilege name or invoice header; setOrderNo and setName both write it.
     */
    private String name;

    private double amount;

    private String phone;

    private String address;

    private String remark;

    private ArrayList<String> tags = new ArrayList<String>();

    public void setOrderNo(String orderNo) {
        this.name = orderNo;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The invoice header, the same as getName.
     */
    public String getTitle() {
        return this.name;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * The accessories' total, the same as getAmount.
     */
    public double getTotalPrice() {
        return this.amount;
    }

    /**
     * The invoice fee, the same as getAmount.
     */
    public double getPrice() {
        return this.amount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The first part of the invoice delivery line: the receiver's name.
     */
    public String getRegion() {
        return this.phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The second part of the invoice delivery line: the receiver's phone.
     */
    public String getAddress() {
        return this.address;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The invoice delivery address.
     */
    public String getNote() {
        return this.remark;
    }

    public void addTag(String tag) {
        this.tags.add(tag);
    }

    /**
     * The accessory names, in the order they were added.
     */
    public ArrayList<String> getNames() {
        return this.tags;
    }
}
