/*
 * Holds a voucher's amount, code and expiry, reached through accessors named apart from their
 * fields: setColor and getColor carry amount, setLabel and getText carry code, and setUri and
 * getUrl carry expiry.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class Voucher implements Serializable {
    
    private long amount;
    
    private String code;
    
    private String expiry;

    public String getText() {
        return code;
    }

    public void setColor(long amount) {
        this.amount = amount;
    }
    
    public void setLabel(String code) {
        this.code = code;
    }
    
    public long getColor() {
        return amount;
    }

    public void setUri(String expiry) {
        this.expiry = expiry;
    }
    
    public String getUrl() {
        return expiry;
    }
}
