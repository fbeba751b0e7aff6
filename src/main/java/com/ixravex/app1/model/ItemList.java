/*
 * Wraps a list of Promotion entries; the list stays null until setItems, and getItems returns that
 * same reference.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemList implements Serializable {
    
    ArrayList<Promotion> items;
      
    public ArrayList<Promotion> getItems() {
        return this.items;
    }
    
    public void setItems(ArrayList<Promotion> items) {
        this.items = items;
    }
}
