/*
 * Callback for a change of a WheelView's current item, given the old and the new index.
 */
package com.dorvatro.bt600.adapter;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
