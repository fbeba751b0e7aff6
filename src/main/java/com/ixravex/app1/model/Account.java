package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A labelled line of the product page (shipping, shipping time, shipping fare): token is the
 * label, avatar the description, and the voucher the optional action shown with it.
 */
public class Account implements Serializable {

    private String token;

    private String avatar;

    private Voucher voucher;

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    /**
     * The action set with setVoucher, or null.
     */
    public Voucher getProfile() {
        return this.voucher;
    }
}
