/*
 * Serializable holder of a keyword and a list of history strings.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty list; setHistory replaces it with whatever it is given, null included.
     */
    private ArrayList<String> history = new ArrayList<String>();

    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setHistory(ArrayList<String> history) {
        this.history = history;
    }
}
