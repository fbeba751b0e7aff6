/*
 * Parse result with a keyword, a total count, and a map from filter names to values.
 */
package com.ixravex.app1.model;

import java.util.HashMap;

import com.ixravex.app1.parser.ParseResult;

public class SearchResult implements ParseResult {
    String keyword;
    /**
     * The fields are package-private. filters starts as an empty map that setFilters replaces by
     * reference, and total defaults to 0.
     */
    HashMap<String, String> filters = new HashMap<String, String>();

    int total;

    public String getKeyword() {
        return this.keyword;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFilters(HashMap<String, String> filters) {
        this.filters = filters;
    }

    public int getTotal() {
        return this.total;
    }

    public HashMap<String, String> getFilters() {
        return this.filters;
    }
}
