package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * Courier details of an order: the courier's name (title), the waybill number (content) and the
 * tracking link (remark).
 */
public class Notice implements Serializable {

    private String title;

    private String content;

    private String remark;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return this.title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNumber() {
        return this.content;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return this.remark;
    }
}
