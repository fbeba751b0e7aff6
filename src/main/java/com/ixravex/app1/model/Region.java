package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A client action on an order: its type (the action id) and the label of its button.
 */
public class Region implements Serializable {

    private int type;

    private String label;

    public void setId(int id) {
        this.type = id;
    }

    public void setCode(int code) {
        this.type = code;
    }

    public int getType() {
        return this.type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.label = name;
    }

    public String getLabel() {
        return this.label;
    }
}
