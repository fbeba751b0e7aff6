package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * Voucher with a long amount and a code. The expiry is kept as text and never parsed here.
 */
public class Voucher implements Serializable {
    
    private long amount;
    
    private String code;
    
    private String expiry;

    public String getCode() {
        return code;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public long getAmount() {
        return amount;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }
    
    public String getExpiry() {
        return expiry;
    }
}
