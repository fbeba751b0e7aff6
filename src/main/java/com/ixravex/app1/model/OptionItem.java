package com.ixravex.app1.model;

/**
 * A pay type of a delivery mode. value is its id and label its name. enableCoupon and enableScore
 * tell whether coupons and points may be used, olPayDiscountMethod and olPayDiscountAmount give
 * the online-pay discount, and disableDatePrice switches the date list to the plain labels.
 */
public class OptionItem {

    private int value;

    private String label;

    private int enableCoupon;

    private int enableDiscount;

    private int olPayDiscountMethod;

    private String olPayDiscountAmount;

    private boolean disableDatePrice;

    private int enableScore;

    public void setValue(int value) {
        this.value = value;
    }

    public int getId() {
        return this.value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return this.label;
    }

    public void setEnableCoupon(int enableCoupon) {
        this.enableCoupon = enableCoupon;
    }

    public int getCouponMode() {
        return this.enableCoupon;
    }

    public int getCouponSupport() {
        return this.enableCoupon;
    }

    public void setEnableDiscount(int enableDiscount) {
        this.enableDiscount = enableDiscount;
    }

    public void setOlPayDiscountMethod(int olPayDiscountMethod) {
        this.olPayDiscountMethod = olPayDiscountMethod;
    }

    public int getDiscountType() {
        return this.olPayDiscountMethod;
    }

    public void setOlPayDiscountAmount(String olPayDiscountAmount) {
        this.olPayDiscountAmount = olPayDiscountAmount;
    }

    public String getDiscount() {
        return this.olPayDiscountAmount;
    }

    public void setDisableDatePrice(boolean disableDatePrice) {
        this.disableDatePrice = disableDatePrice;
    }

    public boolean isAltTime() {
        return this.disableDatePrice;
    }

    public void setEnableScore(int enableScore) {
        this.enableScore = enableScore;
    }

    public int getPointsMode() {
        return this.enableScore;
    }

    public int getScoreSupport() {
        return this.enableScore;
    }
}
