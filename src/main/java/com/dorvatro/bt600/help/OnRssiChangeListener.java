/*
 * Casts the first invoke argument to an Integer signal value and passes it to onRssiChange on the
 * main thread.
 */
package com.dorvatro.bt600.help;

/**
 * 信号变化监听
 */
public abstract class OnRssiChangeListener extends BT600Listener {
    public abstract void onRssiChange(int rssi);

    @Override
    public void onInvoke(Object... args) {
        onRssiChange((Integer) args[0]);
    }
}
