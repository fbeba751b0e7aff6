package com.ixravex.app1.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One filter dimension: title is the request key (selectKey), subtitle the label shown. An item
 * counts as chosen while it is available. selectedItem is the custom range row (the price
 * placeholder, or the toggle filter); it is not one of the items.
 */
public class FilterSet implements Serializable {

    private String title;

    private String subtitle;

    private boolean multi;

    private ArrayList<FilterValue> items;

    private FilterValue selectedItem;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isMulti() {
        return this.multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public ArrayList<FilterValue> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<FilterValue> items) {
        this.items = items;
    }

    public FilterValue getSelectedItem() {
        return this.selectedItem;
    }

    public void setSelectedItem(FilterValue selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Checks the items whose label equals the name and unchecks all others.
     */
    public void selectByName(String name) {
        if (this.items == null) {
            return;
        }
        for (FilterValue item : this.items) {
            item.setAvailable(item.getLabel().equals(name));
        }
    }

    /**
     * Checks or unchecks the catch-all "全部" item.
     */
    public void setAllChecked(boolean checked) {
        if (this.items == null) {
            return;
        }
        for (FilterValue item : this.items) {
            if (item.isAllOption()) {
                item.setAvailable(checked);
            }
        }
    }

    /**
     * Labels of all items, in list order.
     */
    public ArrayList<String> getItemNames() {
        ArrayList<String> names = new ArrayList<String>();
        if (this.items == null) {
            return names;
        }
        for (FilterValue item : this.items) {
            names.add(item.getLabel());
        }
        return names;
    }

    /**
     * Labels of the checked items, in list order.
     */
    public ArrayList<String> getSelectedNames() {
        ArrayList<String> names = new ArrayList<String>();
        if (this.items == null) {
            return names;
        }
        for (FilterValue item : this.items) {
            if (item.isAvailable()) {
                names.add(item.getLabel());
            }
        }
        return names;
    }

    /**
     * Text for the chosen values: the custom range as "start-end" when that row is checked and
     * has a range, otherwise the checked labels other than "全部" joined with ",". With nothing
     * else chosen it is "全部". Never null.
     */
    public String getSelectedLabel() {
        if (this.selectedItem != null && this.selectedItem.isAvailable()
                && (this.selectedItem.getRangeStart() != -1 || this.selectedItem.getRangeEnd() != -1)) {
            return this.selectedItem.getRangeStart() + "-" + this.selectedItem.getRangeEnd();
        }
        StringBuilder label = new StringBuilder();
        if (this.items != null) {
            for (FilterValue item : this.items) {
                if (item.isAvailable() && !item.isAllOption()) {
                    if (label.length() != 0) {
                        label.append(",");
                    }
                    label.append(item.getLabel());
                }
            }
        }
        if (label.length() == 0) {
            return "全部";
        }
        return label.toString();
    }

    /**
     * Copy whose items and selected item are copies too, so editing one leaves the other as it
     * was.
     */
    public FilterSet copy() {
        FilterSet r = new FilterSet();
        r.title = this.title;
        r.subtitle = this.subtitle;
        r.multi = this.multi;
        if (this.items != null) {
            r.items = new ArrayList<FilterValue>();
            for (FilterValue item : this.items) {
                r.items.add(item.copy());
            }
        }
        if (this.selectedItem != null) {
            r.selectedItem = this.selectedItem.copy();
        }
        return r;
    }
}
