/*
 * Receives the index that a touch on a PhasedSeekBar has just selected.
 */
package com.dorvatro.bt600.bar;

public interface PhasedListener {
    void onPositionSelected(int position);
}
