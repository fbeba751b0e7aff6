/*
 * Serializable parse result holding a list of FilterSet groups, a selected group, three indexes
 * and three name parts. getDisplayName joins the name parts with hyphens. buildSelectionMap turns
 * the choices in each group into a map from group title to value. clearSelections resets those
 * choices, so a later buildSelectionMap finds nothing to report.
 */
package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

import com.ixravex.app1.parser.ParseResult;
import com.ixravex.app1.util.StringUtils;

public class ProductFilter
        implements ParseResult, Serializable {
    private ArrayList<FilterSet> items;
    /**
     * Name parts start as "", and the setters store "" for blank input. This keeps the equals call
     * in getDisplayName working.
     */
    private String primary = "";
    private String secondary = "";
    private String tertiary = "";

    /**
     * The indexes are stored and returned unchanged; nothing here checks their range.
     */
    private int groupIndex;
    private int chosenIndex;
    private int sortIndex;
    private FilterSet selectedItem;

    public ProductFilter() {
    }

    public ArrayList<FilterSet> getItems() {
        return this.items;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setSelectedItem(FilterSet selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void setPrimary(String primary) {
        if (StringUtils.isBlank(primary)) {
            this.primary = "";
        } else {
            this.primary = primary;
        }
    }

    public void setItems(ArrayList<FilterSet> items) {
        this.items = items;
    }

    public FilterSet getSelectedItem() {
        return this.selectedItem;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setSecondary(String secondary) {
        if (StringUtils.isBlank(secondary)) {
            this.secondary = "";
        } else {
            this.secondary = secondary;
        }
    }

    /**
     * primary is skipped when it equals secondary, and a hyphen goes only between non-blank parts.
     * Food, Fruit, Apple gives Food-Fruit-Apple. Fruit, Fruit, "" gives Fruit. "", Fruit, Apple
     * gives Fruit-Apple.
     */
    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        if (!this.primary.equals(this.secondary)) {
            sb.append(this.primary);
            if (StringUtils.isNotBlank(sb.toString()) && StringUtils.isNotBlank(this.secondary)) {
                sb.append("-");
            }
        }
        sb.append(this.secondary);
        if (StringUtils.isNotBlank(this.tertiary)) {
            if (StringUtils.isNotBlank(sb.toString())) {
                sb.append("-");
            }
            sb.append(this.tertiary);
        }
        return sb.toString();
    }

    public void setChosenIndex(int chosenIndex) {
        this.chosenIndex = chosenIndex;
    }

    public void setTertiary(String tertiary) {
        if (StringUtils.isBlank(tertiary)) {
            this.tertiary = "";
        } else {
            this.tertiary = tertiary;
        }
    }


    /**
     * Adds at most one entry per group, keyed by the group title; a later group with the same
     * title replaces the earlier entry. Null items gives an empty map. An exception ends the loop
     * but keeps the entries already added.
     */
    public HashMap<String, String> buildSelectionMap() {
        HashMap<String, String> selectedMap = new HashMap<>();
        if (this.items == null) {
            return selectedMap;
        }
        try {
            for (FilterSet filter : this.items) {
                String key;
                String value;
                // Every available option's value goes into a JSON array string. For example,
                // options a and c available give ["a","c"]. A group with no available option adds
                // no entry.
                if (filter.isMulti()) {
                    JSONArray selectedValues = new JSONArray();
                    Iterator<FilterValue> iterator = filter.getItems() != null ? filter.getItems().iterator() : new ArrayList<FilterValue>().iterator();
                    while (iterator.hasNext()) {
                        FilterValue child = iterator.next();
                        if (child.isAvailable()) {
                            selectedValues.put(child.getValue());
                        }
                    }
                    if (selectedValues.length() != 0) {
                        if (StringUtils.isNotBlank(selectedValues.toString())) {
                            key = filter.getTitle();
                            value = selectedValues.toString();
                            selectedMap.put(key, value);
                        }
                    }
                } else if ((filter.getSelectedItem() == null) || (!filter.getSelectedItem().isAvailable()) || (!StringUtils.isNotBlank(filter.getSelectedItem().getRangeStart() + "-" + filter.getSelectedItem().getRangeEnd()))) {
                    // Reached when there is no selected item or it is not available; the joined
                    // range text always contains a hyphen, so only those two checks decide. The
                    // first available option with a non-blank value supplies the entry.
                    Iterator<FilterValue> iterator = filter.getItems() != null ? filter.getItems().iterator() : new ArrayList<FilterValue>().iterator();
                    while (iterator.hasNext()) {
                        FilterValue child = iterator.next();
                        if ((child.isAvailable()) && (StringUtils.isNotBlank(child.getValue()))) {
                            key = filter.getTitle();
                            value = "" + child.getValue();
                            selectedMap.put(key, value);
                            break;
                        }
                    }
                } else {
                    // An available selected item reports its range: 100 and 500 give "100-500",
                    // and the -1 defaults give "-1--1".
                    selectedMap.put(filter.getTitle(), filter.getSelectedItem().getRangeStart() + "-" + filter.getSelectedItem().getRangeEnd());
                }
            }
        } catch (Exception localException) {
        }
        return selectedMap;
    }

    /**
     * Marks every group's selected item and options as unavailable and puts the range ends back to
     * -1, so buildSelectionMap then returns an empty map. With null items, the first iterator call
     * throws and is swallowed, and nothing is changed.
     */
    public void clearSelections() {
        try {
            Iterator<FilterSet> iterator = getItems().iterator();
            while (iterator.hasNext()) {
                FilterSet p = iterator.next();
                if (p.getSelectedItem() != null) {
                    p.getSelectedItem().setAvailable(false);
                    p.getSelectedItem().setRangeStart(-1);
                    p.getSelectedItem().setRangeEnd(-1);
                }
                if (p.getItems() != null) {
                    Iterator<FilterValue> iterator1 = p.getItems().iterator();
                    while (iterator1.hasNext()) {
                        FilterValue f = iterator1.next();
                        f.setAvailable(false);
                    }
                }
            }
            // The selected group's options are cleared as well, whether or not that group also
            // appears in items.
            if ((getSelectedItem() != null) && (getSelectedItem().getItems() != null)) {
                Iterator<FilterValue> iterator2 = getSelectedItem().getItems().iterator();
                while (iterator2.hasNext()) {
                    FilterValue f = iterator2.next();
                    f.setAvailable(false);
                }
            }
        } catch (Exception localException1) {
        }
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public String getPrimary() {
        return this.primary;
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    public String getSecondary() {
        return this.secondary;
    }

    public int getChosenIndex() {
        return this.chosenIndex;
    }

    public String getTertiary() {
        return this.tertiary;
    }
}
