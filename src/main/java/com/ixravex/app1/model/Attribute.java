package com.ixravex.app1.model;

import java.io.Serializable;

/**
 * A county of the region tree. RegionParser2 also stores its province in sortOrder (id) and icon
 * (name), and its city in count (id) and description (name).
 */
public class Attribute implements Serializable {

    private int id;

    private String name;

    private int sortOrder;

    private String icon;

    private int count;

    private String description;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
