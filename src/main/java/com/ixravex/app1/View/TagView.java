/*
 * Lays out selectable text chips in rows that wrap at the available width, and tracks which chips
 * are chosen. setTags rebuilds every chip and sets the mode. The shared click listener applies
 * single or multiple choice, and setTagSelected keeps each chip's selected state, border and text
 * colour in step. onMeasure and onLayout walk the children with the same spacing and wrap rule,
 * and getSelected reads the chosen labels back.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravex.app1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapping cloud of toggle tags. In single mode choosing a tag clears the others; in multi mode
 * each tag toggles on its own. A tag that is already chosen is cleared by tapping it again.
 */
public class TagView extends ViewGroup {

    /**
     * Set by the last setTags call; the click listener reads it on every tap.
     */
    private boolean multi;
    /**
     * 8dp converted to pixels once in init. It is the gap between chips and between rows, and the
     * unit for chip padding and corner radius.
     */
    private int spacing;

    private final OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Computed before any clearing, because in single mode the loop below also unselects
            // v. Tapping a chosen tag gives false here and skips the loop, so the other tags are
            // left as they are.
            boolean select = !v.isSelected();
            if (select && !multi) {
                for (int i = 0; i < getChildCount(); i++) {
                    // Casts every child to TextView, so children must come only from setTags.
                    setTagSelected((TextView) getChildAt(i), false);
                }
            }
            setTagSelected((TextView) v, select);
        }
    };

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // For example, at a display density of 2 this is 16px.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows one tag per name; names also in selectedNames start chosen.
     */
    public void setTags(List<String> names, List<String> selectedNames, boolean multi) {
        this.multi = multi;
        // Old chips are dropped on every call; a null names list leaves the view empty but still
        // updates the mode.
        removeAllViews();
        if (names == null) {
            return;
        }
        int padding = spacing;
        for (String name : names) {
            TextView tag = new TextView(getContext());
            tag.setText(name);
            tag.setGravity(Gravity.CENTER);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Horizontal padding is 1.5 spacing and vertical padding 0.5 spacing, in integer
            // pixels: with spacing 16 that is 24 and 8.
            tag.setPadding(padding * 3 / 2, padding / 2, padding * 3 / 2, padding / 2);
            tag.setOnClickListener(tagClickListener);
            // Matching is by name, so duplicate names are chosen together. In single mode nothing
            // here clears the others, so several names in selectedNames all start chosen.
            setTagSelected(tag, selectedNames != null && selectedNames.contains(name));
            addView(tag);
        }
    }

    /**
     * Names of the chosen tags, in display order.
     */
    public ArrayList<String> getSelected() {
        ArrayList<String> selected = new ArrayList<String>();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tag = (TextView) getChildAt(i);
            if (tag.isSelected()) {
                selected.add(tag.getText().toString());
            }
        }
        return selected;
    }

    private void setTagSelected(TextView tag, boolean selected) {
        tag.setSelected(selected);
        // A new rounded background is built on every change. The selected state sets the text
        // colour, and the stroke takes that colour when chosen and a fixed colour otherwise.
        int color = getResources().getColor(selected ? R.color.red : R.color.dark);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(spacing / 2);
        background.setStroke(1, selected ? color : 0xFFCCCCCC);
        background.setColor(0xFFFFFFFF);
        tag.setBackgroundDrawable(background);
        tag.setTextColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width nothing wraps, and all chips sit on one line.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // x > 0 makes a chip wider than the row start its own line instead of leaving an empty
            // one. Example: maxWidth 300, spacing 16 and chip widths of 120: the first two end at
            // x 272, and the third needs 392 > 300, so it wraps.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + spacing;
            // x - spacing is the right end of the chip just placed, so the widest row is measured
            // without its trailing gap.
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Only the last line's height is added here; earlier lines and the gaps after them were
        // added at each wrap.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // Uses the exact width when the parent fixes it; otherwise it reports the widest row plus
        // padding.
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, but against the laid-out width, with x starting at the
            // left padding instead of 0.
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += lineHeight + spacing;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
