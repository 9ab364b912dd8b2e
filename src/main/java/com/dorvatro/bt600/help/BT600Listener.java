/*
 * Base for every BT600 callback: invoke and invokeDelay wrap their arguments in a message on a
 * main-looper handler, and handleMessage hands them to onInvoke, so subclasses run on the main
 * thread and read arguments by position.
 */
package com.dorvatro.bt600.help;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BT600Listener implements Handler.Callback {

    private static final int MSG_INVOKE = 0x01;
    public abstract void onInvoke(Object... args);
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);

    @Override
    public boolean handleMessage(Message msg) {
        Object[] args = (Object[]) msg.obj;
        switch (msg.what) {
            case MSG_INVOKE:
                onInvoke(args);
                break;
        }
        return true;
    }

    public final void invoke(Object... args){
        mHandler.obtainMessage(MSG_INVOKE,args).sendToTarget();
    }

    /**
     * delay is in milliseconds.
     */
    public final void invokeDelay(int delay, Object... args){
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INVOKE,args),delay);
    }
}
