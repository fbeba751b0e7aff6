/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to PickerView, so
 * it behaves exactly as PickerView does.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wheel picker; see PickerView.
 */
public class WheelView extends PickerView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
