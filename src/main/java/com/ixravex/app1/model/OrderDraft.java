/*
 * Holds a draft's expiry time, share strings and pay records as a ParseResult; every method here
 * is a setter. Setter names differ from fields: setExpireAt stores timestamp, setShareUrl stores
 * code and setShareTitle stores note.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class OrderDraft implements ParseResult, Serializable {

    private long timestamp;
    
    private String code;
    
    /**
     * Starts empty; setPayRecords swaps in the given reference, null included.
     */
    private ArrayList<PayRecord> payRecords = new ArrayList<PayRecord>();
    
    private String name;
    
    private String remark;
    
    private String note;
    
    public OrderDraft() {
        
    }

    public void setExpireAt(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setShareUrl(String code) {
        this.code = code;
    }
    
    public void setPayRecords(ArrayList<PayRecord> payRecords) {
        this.payRecords = payRecords;
    }
    
    public void setShareTips(String name) {
        this.name = name;
    }
    
    public void setShareThumbUrl(String remark) {
        this.remark = remark;
    }
    
    public void setShareTitle(String note) {
        this.note = note;
    }
}
