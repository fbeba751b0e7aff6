package com.ixravex.app1.View;

/**
 * Called by a PickerView each time its current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(PickerView wheel, int oldValue, int newValue);
}
