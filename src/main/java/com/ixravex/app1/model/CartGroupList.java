/*
 * Parse result holding a list of Filter groups that is created on first use.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class CartGroupList
        implements ParseResult {
    private ArrayList<Filter> groups;

    /**
     * Null until the first addGroup call, so callers must handle null.
     */
    public ArrayList<Filter> getGroups() {
        return this.groups;
    }

    public void addGroup(Filter group) {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
        this.groups.add(group);
    }
}
