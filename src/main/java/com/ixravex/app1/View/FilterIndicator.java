/*
 * A horizontal strip of sort tabs plus a trailing filter tab, built from FilterValue items.
 * setData appends the filter tab, picks the tab whose value matches, reports it to the item-click
 * listener and rebuilds the tabs. refreshViews inflates one equal-width tab per item and styles it
 * from selectedIndex, the item's sort number and indicatorSelected. Tapping a sort tab selects it
 * or flips its direction before the tap is reported. The listener must be set before setData for
 * the initial selection to be reported.
 */
package com.ixravex.app1.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.FilterValue;
import com.ixravex.app1.util.DrawableUtils;
import com.ixravex.app1.util.StringUtils;

import java.util.ArrayList;

public class FilterIndicator extends LinearLayout {

    private Activity activity;
    private OnItemClickListener itemClickListener;
    /**
     * Position of the highlighted sort tab; it starts at 0 and changes only in setData and on
     * taps.
     */
    private int selectedIndex;
    private ArrayList<FilterValue> items;
    /**
     * Whether the filter tab is drawn in red.
     */
    private boolean indicatorSelected = false;

    public FilterIndicator(Context context) {
        super(context);
        init();
    }

    public FilterIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Adds the entry to the caller's own list, so each call with the same list adds another one;
     * its isSelected flag is what marks it as the filter tab, and empty or null input gives null,
     * which makes refreshViews draw nothing.
     */
    private ArrayList<FilterValue> withFilterItem(ArrayList<FilterValue> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        FilterValue item = new FilterValue();
        item.setLabel("筛选");
        item.setSelected(true);
        items.add(item);
        return items;
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void refreshViews() {
        // Without items or an activity to inflate from, the current tabs stay as they are.
        if (items == null || items.size() == 0 || activity == null) {
            return;
        }
        Drawable arrowUp = getResources().getDrawable(R.drawable.filter_arrow_up);
        Drawable arrowDown = getResources().getDrawable(R.drawable.filter_arrow_down);
        Drawable arrowUpTint = DrawableUtils.createTintedDrawable(activity, R.drawable.filter_arrow_up, R.color.grey);
        Drawable arrowDownTint = DrawableUtils.createTintedDrawable(activity, R.drawable.filter_arrow_down, R.color.grey);
        Drawable filter = getResources().getDrawable(R.drawable.filter_filter);
        Drawable redFilter = getResources().getDrawable(R.drawable.filter_red);
        // setCompoundDrawables draws using these bounds, so each icon needs them set first.
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
        filter.setBounds(0, 0, filter.getMinimumWidth(), filter.getMinimumHeight());
        redFilter.setBounds(0, 0, redFilter.getMinimumWidth(), redFilter.getMinimumHeight());
        arrowUpTint.setBounds(0, 0, arrowUpTint.getMinimumWidth(), arrowUpTint.getMinimumHeight());
        arrowDownTint.setBounds(0, 0, arrowDownTint.getMinimumWidth(), arrowDownTint.getMinimumHeight());
        // All tabs are recreated each time, so each click listener gets a fresh position.
        removeAllViews();
        // Zero width with weight 1 splits the strip evenly among the tabs.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; i < items.size(); i++) {
            FilterValue item = items.get(i);
            View rootView = activity.getLayoutInflater().inflate(R.layout.layout_filter_indicator_item, null);
            final TextView textView = (TextView) rootView.findViewById(R.id.tab);
            final LinearLayout container = (LinearLayout) rootView.findViewById(R.id.tabContainer);
            textView.setText(item.getLabel());
            if (item.isSelected()) {
                //筛选
                textView.setTextColor(getResources().getColor(indicatorSelected ? R.color.red : R.color.grey));
                // The filter tab never gets the selected background; only its text and icon turn
                // red.
                textView.setCompoundDrawables(null, null, indicatorSelected ? redFilter : filter, null);
                container.setBackgroundResource(R.drawable.theme_red_tab_unselected);
            } else {
                //排序
                textView.setTextColor(getResources().getColor(selectedIndex == i ? R.color.red : R.color.grey));
                // sortNo -1 means no arrow, 0 a down arrow and any other value an up arrow; the
                // selected tab gets the plain arrow and the others the grey-tinted one.
                int type = item.getSortNo();
                textView.setCompoundDrawables(null, null, item.isSelected() ?
                        filter : (type == -1 ? null : (type == 0 ? (selectedIndex == i ? arrowDown : arrowDownTint) : (selectedIndex == i ? arrowUp : arrowUpTint))), null);
                container.setBackgroundResource(selectedIndex == i ? R.drawable.theme_red_tab_selected : R.drawable.theme_red_tab_unselected);
            }
            textView.setOnClickListener(new ItemClickListener(item, i));
            addView(rootView, params);
        }
    }

    public void setData(Activity activity, ArrayList<FilterValue> items, String selectedValue, int sortNo) {
        this.activity = activity;
        // The parameter is the same list now holding the filter entry, so the loop below also
        // visits that entry.
        this.items = withFilterItem(items);
        boolean selected = false;
        // Every item whose value equals selectedValue becomes the selection and is reported, so
        // with duplicates the last match wins; a sortNo of -1 keeps the item's own sort number.
        if (StringUtils.isNotBlank(selectedValue) && items != null) {
            for (int i = 0; i < items.size(); i++) {
                FilterValue item = items.get(i);
                if (item.getValue().equals(selectedValue)) {
                    selectedIndex = i;
                    if (sortNo != -1) {
                        item.setSortNo(sortNo);
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                        selected = true;
                    }
                }
            }
        }
        // When nothing matched, the first item is reported instead, and selectedIndex keeps its
        // previous value.
        if (!selected && itemClickListener != null && items != null && items.size() != 0) {
            itemClickListener.onItemClick(items.get(0));
        }
        refreshViews();
    }

    public void setIndicatorSelected(boolean indicatorSelected) {
        this.indicatorSelected = indicatorSelected;
        refreshViews();
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickLitener) {
        this.itemClickListener = onItemClickLitener;
    }

    public interface OnItemClickListener {
        void onItemClick(FilterValue item);
    }

    class ItemClickListener implements OnClickListener {
        FilterValue item;
        int position;

        public ItemClickListener(FilterValue item, int position) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Only sort tabs change selection; a tap on the filter tab goes straight to the
            // listener.
            if (!item.isSelected()) {
                // Tapping the already selected tab when it has no sort order does nothing, not
                // even a callback.
                if (selectedIndex == position && item.getSortNo() == -1) {
                    return;
                }
                // On the selected tab, 0 flips to 1 and any other value to 0; another tab keeps
                // its own order, so repeated taps on one tab alternate 0, 1, 0.
                int sortNo = selectedIndex == position ? (item.getSortNo() == 0 ? 1 : 0) : item.getSortNo();
                item.setSortNo(sortNo);
                selectedIndex = position;
                refreshViews();
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
                // Rebuilds again after the callback so any changes the listener makes to the items
                // are drawn.
                refreshViews();
            }
        }
    }

}
