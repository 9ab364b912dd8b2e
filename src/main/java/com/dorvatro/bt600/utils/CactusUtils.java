/*
 * Starts and stops the Cactus keep-alive service and ends the app's processes.
 * stopKeepAliveAndExit first unregisters keep-alive. After a 1200 ms delay it kills every other
 * listed process, then the calling one.
 */
package com.dorvatro.bt600.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.gyf.cactus.Cactus;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.activity.Times;
import com.dorvatro.bt600.bluebooth.BackGroudService;

import java.util.List;

public class CactusUtils {

    public static void startKeepAlive(Context context) {
        // The app name string serves as channel id, channel name, title and content of the
        // keep-alive notification; the worker and one-pixel modes are off.
        Cactus.getInstance().isDebug(false)
                .setChannelId(context.getString(R.string.app_name))
                .setChannelName(context.getString(R.string.app_name))
                .setTitle(context.getString(R.string.app_name))
                .setContent(context.getString(R.string.app_name))
                .setWorkerEnabled(false)
                .setOnePixEnabled(false)//1个像素
                .setSmallIcon(R.drawable.ic_launcher)
                .register(context);
    }

    public static void stopKeepAlive(Context context) {
        if (Cactus.getInstance().isRunning(context)){
            Cactus.getInstance().unregister(context);

        }
    }

    public static void killProcessExcludeMain(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        // Compares by pid so the calling process is left for killMainProcess.
        for (ActivityManager.RunningAppProcessInfo ai : processList) {
            if (ai.pid != pid) {
                android.os.Process.killProcess(ai.pid);
            }
        }
    }

    public static void killMainProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void stopKeepAliveAndExit(Context context) {
        stopKeepAlive(context);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Other processes go first because killing the current process ends this run.
                killProcessExcludeMain(context);
                killMainProcess();
            }
        }, 1200);
    }


    public static void stopBackTimer(Context context) {
        // 关闭定时器，关闭后台Service
        Times.removeTimer(context);
        context.stopService(new Intent(context, BackGroudService.class));

    }
}
