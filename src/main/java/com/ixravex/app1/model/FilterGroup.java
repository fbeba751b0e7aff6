package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

import java.util.ArrayList;

/**
 * The saved contacts, in the order they were added.
 */
public class FilterGroup implements ParseResult {

    private ArrayList<FilterOption> options = new ArrayList<FilterOption>();

    public void addOption(FilterOption option) {
        this.options.add(option);
    }

    public ArrayList<FilterOption> getOptions() {
        return this.options;
    }
}
