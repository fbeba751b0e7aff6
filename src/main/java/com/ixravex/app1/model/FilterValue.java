/*
 * Serializable option within a filter: value, label, icon, sort number, selected, available and
 * pinned flags, extra text, and an integer range. The range ends use -1 for no range, the same
 * value ProductFilter.clearSelections writes back. copy builds a field-by-field duplicate, and
 * clone delegates to it.
 */
package com.ixravex.app1.model;

import java.io.Serializable;

import com.ixravex.app1.util.StringUtils;

public class FilterValue implements Serializable {
    private boolean selected;
    private String value;
    private String label;
    private int sortNo;
    private String iconUrl;
    private boolean available;
    private boolean pinned;
    private String extra;
    private int rangeStart;
    private int rangeEnd;

    /**
     * Both range ends start at -1, meaning no range has been chosen.
     */
    public FilterValue() {
        this.rangeStart = -1;
        this.rangeEnd = -1;
    }

    public int getRangeStart() {
        return this.rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRangeEnd() {
        return this.rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    /**
     * Values that StringUtils.isBlank reports as blank read as "".
     */
    public String getValue() {
        if (StringUtils.isBlank(this.value)) {
            return "";
        }
        return this.value;
    }

    public String getLabel() {
        if (StringUtils.isBlank(this.label)) {
            return "";
        }
        return this.label;
    }

    public int getSortNo() {
        return this.sortNo;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    /**
     * Copies all ten fields through the getters, so a blank value or label is stored as "" in the
     * copy rather than in its original form.
     */
    public FilterValue copy() {
        FilterValue r = new FilterValue();
        r.value = getValue();
        r.label = getLabel();
        r.sortNo = getSortNo();
        r.iconUrl = getIconUrl();
        r.selected = isSelected();
        r.available = isAvailable();
        r.pinned = isPinned();
        r.extra = getExtra();
        r.rangeStart = getRangeStart();
        r.rangeEnd = getRangeEnd();
        return r;
    }

    /**
     * Does not call super.clone, so it never throws CloneNotSupportedException and always returns
     * a new FilterValue from copy.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Checks the raw label: true only for an exact match with 全部, and false for a blank label.
     */
    public boolean isAllOption() {
        if (StringUtils.isBlank(this.label)) {
            return false;
        }
        return this.label.equals("全部");
    }
}
