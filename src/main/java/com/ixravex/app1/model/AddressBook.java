/*
 * Parse result that collects CompactAddress entries in insertion order, in a list created with the
 * object.
 */
package com.ixravex.app1.model;

import java.util.ArrayList;

import com.ixravex.app1.parser.ParseResult;

public class AddressBook
        implements ParseResult {
    private ArrayList<CompactAddress> entries =
            new ArrayList<CompactAddress>();

    /**
     * Returns the stored list itself, so a caller's changes show up here.
     */
    public ArrayList<CompactAddress> getEntries() {
        return this.entries;
    }

    public void addAddress(CompactAddress address) {
        this.entries.add(address);
    }
}
