package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * Independent permission flags, all false until set, plus free-text note and gift.
 */
public class Permissions implements Serializable {
    
    private boolean enabled;
    
    /**
     * refundable, returnable, exchangeable and cancelable are separate; setting one never changes
     * another.
     */
    private boolean refundable;
    
    private boolean exchangeable;
    
    private boolean shareable;
    
    private boolean invoiceable;

    private boolean returnable;
    
    private boolean reviewable;

    private boolean transferable;
    
    private boolean cancelable;
    
    private boolean editable;
    
    /**
     * visible and enabled are separate flags; nothing here makes one depend on the other.
     */
    private boolean visible;
    
    /**
     * note and gift are free text and stay null until set.
     */
    private String note;
    
    private String gift;
    
    public void setGift(String gift) {
        this.gift = gift;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    public void setNote(String note) {
        this.note = note;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    
    public boolean isEditable() {
        return this.editable;
    }
    
    public String getGift() {
        return this.gift;
    }

    public void setTransferable(boolean transferable) {
        this.transferable = transferable;
    }
    
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
    
    public boolean isCancelable() {
        return this.cancelable;
    }
    
    public String getNote() {
        return this.note;
    }
    
    public void setExchangeable(boolean exchangeable) {
        this.exchangeable = exchangeable;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public boolean isExchangeable() {
        return this.exchangeable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }
    
    public boolean isRefundable() {
        return this.refundable;
    }
    
    public void setInvoiceable(boolean invoiceable) {
        this.invoiceable = invoiceable;
    }
    
    public boolean isShareable() {
        return this.shareable;
    }

    public void setReviewable(boolean reviewable) {
        this.reviewable = reviewable;
    }
    
    public boolean isReviewable() {
        return this.reviewable;
    }

    public void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }
    
    public boolean isReturnable() {
        return this.returnable;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
