/*
 * Turns the screen on when it is off, using a wake lock whose ACQUIRE_CAUSES_WAKEUP flag makes
 * acquiring it switch the display on.
 */
package com.dorvatro.bt600.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

public class KeyguardUtils {

    /**
     * 唤醒手机屏幕
     */
    public static void wakeUpAndUnlock(Context context) {
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With the screen already on, no wake lock is created or acquired.
        if(!pm.isScreenOn()){
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            //点亮屏幕
            wl.acquire(15 * 1000);
            wl.release();
        }
    }
}
