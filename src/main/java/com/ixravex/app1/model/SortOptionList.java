/*
 * Parse result wrapping a list of SortOption entries.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class SortOptionList
        implements ParseResult {
    private ArrayList<SortOption> options;

    /**
     * Returns null until setOptions stores a list, and afterwards returns that same list.
     */
    public ArrayList<SortOption> getOptions() {
        return this.options;
    }

    public void setOptions(ArrayList<SortOption> options) {
        this.options = options;
    }
}
