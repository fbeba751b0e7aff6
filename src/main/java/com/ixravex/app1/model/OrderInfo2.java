package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * Links that replace the in-app order and gift flows when the server sends them.
 */
public class OrderInfo2 implements Serializable {

    private String askPresentUri;

    private String orderUri;

    private String weixinPresentUri;

    public void setAskPresentUri(String askPresentUri) {
        this.askPresentUri = askPresentUri;
    }

    public void setOrderUri(String orderUri) {
        this.orderUri = orderUri;
    }

    public void setWeixinPresentUri(String weixinPresentUri) {
        this.weixinPresentUri = weixinPresentUri;
    }

    /**
     * The order link, or null when there is none.
     */
    public String getBuyUrl() {
        return (this.orderUri == null || this.orderUri.length() == 0) ? null : this.orderUri;
    }

    /**
     * The weixin gift link, or null when there is none.
     */
    public String getGiftUrl() {
        return (this.weixinPresentUri == null || this.weixinPresentUri.length() == 0) ? null
                : this.weixinPresentUri;
    }
}
