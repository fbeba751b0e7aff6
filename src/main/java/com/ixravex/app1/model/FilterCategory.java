package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

/**
 * 类别.
 */
public class FilterCategory implements ParseResult, Serializable {
    /**
     * Serializable category with an id, a name and a list of FilterValue options. Only the options
     * have a getter.
     */
    private String id;
    private String name;
    private ArrayList<FilterValue> options;

    /**
     * Returns the list as it was set; it is null until setOptions is called.
     */
    public ArrayList<FilterValue> getOptions() {
        return this.options;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOptions(ArrayList<FilterValue> options) {
        this.options = options;
    }

    public void setName(String name) {
        this.name = name;
    }
}
