/*
 * Loads every drawable once in the constructor, in the order of the ids, and hands out the same
 * instances each time, so PhasedSeekBar sets state and bounds on these shared objects at each
 * draw.
 */
package com.dorvatro.bt600.bar;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * One drawable per item of a PhasedSeekBar, loaded from the given ids.
 */
public class SimplePhasedAdapter {
    private final Drawable[] drawables;

    public SimplePhasedAdapter(Resources resources, int[] drawableIds) {
        drawables = new Drawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            drawables[i] = resources.getDrawable(drawableIds[i]);
        }
    }

    public int getCount() {
        return drawables.length;
    }

    public Drawable getItem(int position) {
        return drawables[position];
    }
}
