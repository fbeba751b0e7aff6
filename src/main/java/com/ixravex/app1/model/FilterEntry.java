/*
 * Serializable filter entry with an int id, a label, a value, an alias and extra text.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

public class FilterEntry implements Serializable {
    private int id;
    private String label;
    private String value;

    public String getValue() {
        return this.value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the alias field that setAlias fills. setLabel writes a separate label field.
     */
    public String getLabel() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    private String extra;
    private String alias;
}
