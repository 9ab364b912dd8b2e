/*
 * WheelView calls these on a drag: started at the first move, finished when the settle that
 * follows has ended.
 */
package com.dorvatro.bt600.adapter;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
