package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The promises of the product page, with the label and link of the block.
 */
public class ActionGroup implements Serializable {

    private String label;

    private String uri;

    private ArrayList<ActionItem> items;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public ArrayList<ActionItem> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<ActionItem> items) {
        this.items = items;
    }
}
