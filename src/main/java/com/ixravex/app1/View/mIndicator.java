/*
 * Horizontally scrolling row of filter tabs built from a list of FilterValue items. setItems
 * stores the list and the Activity whose inflater creates each tab, then populateTabs rebuilds
 * every tab view. Each tab's TabClickListener updates the shared selectedIndex and the item's sort
 * order, notifies the ItemClickListener and rebuilds the row again. Tab widths come from
 * itemWidth, which onMeasure keeps equal to the view's measured width.
 */
package com.ixravex.app1.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravex.app1.R;
import com.ixravex.app1.model.FilterValue;
import com.ixravex.app1.util.DrawableUtils;
import com.ixravex.app1.util.ShareUtil;

import java.util.ArrayList;

public class mIndicator extends HorizontalScrollView {
    private LinearLayout container;
    private int itemWidth = 0;
    ArrayList<FilterValue> items;

    private ItemClickListener listener;

    /**
     * Holds a drawable resource id for the selected tab's text view; -1 means none was set, and
     * the red tab theme is used instead.
     */
    private int tabBackground = -1;
    private int selectedIndex = 0;
    private Activity activity;

    public mIndicator(Context context) {
        super(context);
        init(context);
    }

    public mIndicator(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        setHorizontalScrollBarEnabled(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        container = new LinearLayout(context);
        addView(container, lp);
    }

    private void populateTabs(boolean isInit) {

        // With no items, no activity or no container, the method returns and leaves the existing
        // tabs in place.
        if(items == null || items.size() == 0 || activity == null || container == null)
            return;
        // Before the first measure the width is 0, so the screen width is used instead.
        if(itemWidth == 0) itemWidth = ShareUtil.getScreenWidth(getContext());

        Drawable arrowUp = getResources().getDrawable(R.drawable.filter_arrow_up);
        Drawable arrowDown = getResources().getDrawable(R.drawable.filter_arrow_down);
        Drawable arrowUpAlt = DrawableUtils.createTintedDrawable(activity, R.drawable.filter_arrow_up, R.color.grey);
        Drawable arrowDownAlt = DrawableUtils.createTintedDrawable(activity, R.drawable.filter_arrow_down, R.color.grey);
        Drawable addIcon = getResources().getDrawable(R.drawable.filter_filter);
        Drawable hasSelectedIcon = getResources().getDrawable(R.drawable.filter_red);
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
        addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        hasSelectedIcon.setBounds(0, 0, hasSelectedIcon.getMinimumWidth(), hasSelectedIcon.getMinimumHeight());
        arrowUpAlt.setBounds(0, 0, arrowUpAlt.getMinimumWidth(), arrowUpAlt.getMinimumHeight());
        arrowDownAlt.setBounds(0, 0, arrowDownAlt.getMinimumWidth(), arrowDownAlt.getMinimumHeight());

        // at most 5.5 tabs fit the visible width, the rest scroll
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(itemWidth / (items.size() <=5 ? items.size() : 5.5)), LayoutParams.MATCH_PARENT);
        // Every call discards and re-inflates all tabs. For example, at 1080px wide, 3 items are
        // 360px each, while 8 items are 196px each (1080 / 5.5, truncated), so the row scrolls.
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            FilterValue item = items.get(i);
            View convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_filter_indicator_item,null);
            TextView tv = (TextView) convertView.findViewById(R.id.tab);
            tv.setText(item.getLabel());
            int color;
            if(tabBackground != -1) {
                tv.setBackgroundResource(selectedIndex == i ? tabBackground : 0);
                color = getResources().getColor(selectedIndex == i ? R.color.white : R.color.dark);
            }else {
                color = getResources().getColor(selectedIndex == i ? R.color.red : R.color.grey);
            }
            tv.setTextColor(color);
            LinearLayout tabContainer = (LinearLayout) convertView.findViewById(R.id.tabContainer);
            int sort = item.getSortNo();
            // A selected item shows the filter icon. Otherwise, sortNo -1 shows no icon, 0 shows a
            // down arrow and any other value shows an up arrow, in full color on the selected tab
            // and tinted grey on the others.
            tv.setCompoundDrawables(null,null,item.isSelected() ? addIcon : (sort == -1 ?  null : (sort == 0 ? (selectedIndex == i ? arrowDown : arrowDownAlt) : (selectedIndex == i ? arrowUp : arrowUpAlt))), null);
            if(tabBackground == -1)
                tabContainer.setBackgroundResource(selectedIndex == i ? R.drawable.theme_red_tab_selected : R.drawable.theme_red_tab_unselected);
            else tabContainer.setBackgroundResource(0);
            convertView.setOnClickListener(new TabClickListener(item,i));

            // Only the initial build from setItems reports the first item to the listener;
            // rebuilds after a click do not.
            if (i == 0 && listener != null && isInit)
                listener.onItemClick(item);
            container.addView(convertView,lp);
        }

        postInvalidate();
    }

    public void setItems(ArrayList<FilterValue> items, Activity act) {
        this.items = items;
        this.activity = act;
        itemWidth = getMeasuredWidth();
        populateTabs(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        itemWidth = getMeasuredWidth();
    }

    public void setOnItemClickLitener(ItemClickListener listener){
        this.listener = listener;
    }

    class TabClickListener implements OnClickListener{
        FilterValue item;
        int position;

        public TabClickListener(FilterValue item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Tapping the selected tab flips its sortNo between 0 and 1 (0 becomes 1, 1 becomes
            // 0), unless sortNo is -1, in which case the tap is ignored. Tapping another tab only
            // selects it and keeps its sortNo.
            if(selectedIndex == position && item.getSortNo() == -1)
                return;
            item.setSortNo(selectedIndex == position ? (item.getSortNo() == 0 ? 1 : 0) : item.getSortNo());
            selectedIndex = position;
            if(listener != null)
                listener.onItemClick(item);

            populateTabs(false);
        }
    }

    public interface ItemClickListener{
        void onItemClick(FilterValue item);
    }
    /**
     * Takes a drawable resource id despite the parameter name; the change shows only on the next
     * populateTabs.
     */
    public void setTabBackGroundResource(int color){
        tabBackground = color;
    }
}
