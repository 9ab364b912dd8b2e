/*
 * Casts the first argument to a probe id and passes it to onProbeTempChange on the main thread.
 */
package com.dorvatro.bt600.help;

public abstract class OnProbeTempChangeListener extends BT600Listener {
    public abstract void onProbeTempChange(int probeId);

    @Override
    public void onInvoke(Object... args) {
        onProbeTempChange((int)args[0]);
    }
}
