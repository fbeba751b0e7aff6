/*
 * Holds display flags and two strings for a product page, each setter paired with a getter by the
 * field they share rather than by name; all flags are false until set.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class Permissions implements Serializable {
    
    /**
     * setAutoExpandBrand writes it, isShowBrand reads it.
     */
    private boolean enabled;
    
    /**
     * setAutoExpandComment writes it, isShowComments reads it.
     */
    private boolean refundable;
    
    /**
     * setAutoExpandDetail writes it, isDetailExpanded reads it.
     */
    private boolean exchangeable;
    
    /**
     * setShowPriceChart writes it, isShowPriceLine reads it.
     */
    private boolean shareable;
    
    /**
     * Written only, by setAutoExpandSku.
     */
    private boolean invoiceable;

    /**
     * setShowPriceCalendar writes it, isShowCalendar reads it.
     */
    private boolean returnable;
    
    private boolean reviewable;

    /**
     * Written only, by setAskPresent.
     */
    private boolean transferable;
    
    /**
     * setWeixinPresent writes it, getGiftInfo reads it.
     */
    private boolean cancelable;
    
    /**
     * setShowStrategy writes it, isShowCollection reads it.
     */
    private boolean editable;
    
    /**
     * setShowSimilarProduct writes it, isShowRecommend reads it.
     */
    private boolean visible;
    
    /**
     * setPriceCalendarLabel writes it, getCalendarHint reads it.
     */
    private String note;
    
    /**
     * setDescUrl writes it, getGiftUrl reads it.
     */
    private String gift;
    
    public void setDescUrl(String gift) {
        this.gift = gift;
    }
    
    public void setShowSimilarProduct(boolean visible) {
        this.visible = visible;
    }
    
    public boolean isShowRecommend() {
        return this.visible;
    }
    
    public void setPriceCalendarLabel(String note) {
        this.note = note;
    }

    public void setShowStrategy(boolean editable) {
        this.editable = editable;
    }
    
    public boolean isShowCollection() {
        return this.editable;
    }
    
    public String getGiftUrl() {
        return this.gift;
    }

    public void setAskPresent(boolean transferable) {
        this.transferable = transferable;
    }
    
    public void setWeixinPresent(boolean cancelable) {
        this.cancelable = cancelable;
    }
    
    public boolean getGiftInfo() {
        return this.cancelable;
    }
    
    public String getCalendarHint() {
        return this.note;
    }
    
    public void setAutoExpandDetail(boolean exchangeable) {
        this.exchangeable = exchangeable;
    }

    public void setAutoExpandComment(boolean refundable) {
        this.refundable = refundable;
    }

    public boolean isDetailExpanded() {
        return this.exchangeable;
    }

    public void setShowPriceChart(boolean shareable) {
        this.shareable = shareable;
    }
    
    public boolean isShowComments() {
        return this.refundable;
    }
    
    public void setAutoExpandSku(boolean invoiceable) {
        this.invoiceable = invoiceable;
    }
    
    public boolean isShowPriceLine() {
        return this.shareable;
    }

    public void setShowShipping(boolean reviewable) {
        this.reviewable = reviewable;
    }
    
    public boolean isShowShipping() {
        return this.reviewable;
    }

    public void setShowPriceCalendar(boolean returnable) {
        this.returnable = returnable;
    }
    
    public boolean isShowCalendar() {
        return this.returnable;
    }
    
    public void setAutoExpandBrand(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShowBrand() {
        return this.enabled;
    }
}
