/*
 * Plain sort choice with an int id, a display label and a key, each stored and returned unchanged.
 */
package com.ixravex.app1.model;

public class SortOption {
    private int id;
    private String label;
    private String key;

    public int getId() {
        return this.id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return this.label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
}
