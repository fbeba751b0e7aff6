/*
 * Parse result pairing a title with a list of FilterEntry values.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class SearchFilter implements ParseResult {
    private String title;
    /**
     * Package-private, so classes in this package can reach the list directly as well as through
     * getEntries.
     */
    ArrayList<FilterEntry> entries;

    public ArrayList<FilterEntry> getEntries() {
        return this.entries;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEntries(ArrayList<FilterEntry> entries) {
        this.entries = entries;
    }
}
