/*
 * Casts the two invoke arguments, the firmware version then the bluetooth version, and passes them
 * to onVersion on the main thread.
 */
package com.dorvatro.bt600.help;

/**
 * 版本
 */
public abstract class OnVersionListener extends BT600Listener {
    public abstract void onVersion(String firmwareVersion,String bluetoothVersion);

    @Override
    public void onInvoke(Object... args) {
        onVersion((String)args[0],(String)args[1]);
    }
}
