/*
 * Holds one price-table row as three independent strings with plain accessors; nothing is
 * validated, and every field stays null until its setter runs.
 */
package com.ixravex.app1.model;

/**
 * One row of the price table: label, title and value.
 */
public class ServiceItem {

    private String label;

    private String title;

    private String value;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
