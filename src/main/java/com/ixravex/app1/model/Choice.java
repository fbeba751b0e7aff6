package com.ixravex.app1.model;

import com.ixravex.app1.parser.ParseResult;

/**
 * The share offer after a review: index is its id, checked whether it is shown, label the words
 * and value the content.
 */
public class Choice implements ParseResult {

    private int index;

    private boolean checked;

    private String label;

    private String value;

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
