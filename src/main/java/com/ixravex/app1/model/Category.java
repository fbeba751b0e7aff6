package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A city of the region tree with its counties as items.
 */
public class Category implements Serializable {

    private int categoryId;

    private String categoryName;

    private ArrayList<Attribute> items;

    public int getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setItems(ArrayList<Attribute> items) {
        this.items = items;
    }

    /**
     * Returns the first item whose name equals the argument, or null when there are no items or
     * no match.
     */
    public Attribute findItem(String name) {
        if ((this.items == null) || (this.items.size() == 0)) {
            return null;
        }
        Iterator<Attribute> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            Attribute item = iterator.next();
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Item names in list order; an empty list, not null, when there are no items.
     */
    public ArrayList<String> getItemNames() {
        ArrayList<String> names = new ArrayList<String>();
        if ((this.items == null) || (this.items.size() == 0)) {
            return names;
        }
        Iterator<Attribute> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            names.add(iterator.next().getName());
        }
        return names;
    }
}
