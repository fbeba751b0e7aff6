/*
 * Adds nothing to PickerView: each constructor passes its arguments straight to the matching
 * PickerView constructor, giving the same picker a name of its own.
 */
package com.ixravex.app1.View;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wheel picker; see PickerView.
 */
public class AddressWheelView extends PickerView {

    public AddressWheelView(Context context) {
        super(context);
    }

    public AddressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
