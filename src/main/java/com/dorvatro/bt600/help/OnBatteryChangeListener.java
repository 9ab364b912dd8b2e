/*
 * Casts the first invoke argument to the battery level and passes it to onBatteryChange on the
 * main thread.
 */
package com.dorvatro.bt600.help;

public abstract class OnBatteryChangeListener extends BT600Listener {
    public abstract void onBatteryChange(int power);
    @Override
    public void onInvoke(Object... args) {
        onBatteryChange((Integer) args[0]);
    }
}
