package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A titled link, such as the customer service entry of an order.
 */
public class KeyValue implements Serializable {

    private String key;

    private String value;

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
