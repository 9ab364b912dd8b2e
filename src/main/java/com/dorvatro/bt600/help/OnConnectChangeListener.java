/*
 * Casts the first invoke argument to an Integer connection state and passes it to onConnectChange
 * on the main thread.
 */
package com.dorvatro.bt600.help;

/**
 * 连接状态监听
 */
public abstract class OnConnectChangeListener extends BT600Listener {
    @Override
    public void onInvoke(Object... args) {
        onConnectChange((Integer) args[0]);
    }

    public abstract void onConnectChange(int state);
}
