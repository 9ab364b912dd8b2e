/*
 * Static helpers: whether the app's process is in the foreground, Fahrenheit and Celsius
 * conversion rounded to whole degrees, the installed version name, and a seconds timestamp
 * formatted as a local time of day.
 */
package com.dorvatro.bt600.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Tools {
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Any importance other than foreground, visible included, counts as
                    // background; if the process isn't listed, the answer is false.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static int FtoC(int f) {
        // Rounded, not truncated: 100 °F gives 37.78, so 38.
        return (int) Math.round((f - 32.0) * 5 / 9);
    }

    public static int CtoF(int c) {
        // Dividing by 5.0 keeps the maths in floating point: 37 °C gives 333 / 5.0 + 32 = 98.6, so
        // 99.
        return (int) Math.round(c * 9 / 5.0 + 32);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package info can't be found.
            return "";
        }
    }

    /**
     * time is in seconds since the epoch.
     */
    public static String time2Date(long time) {
        // Only hours, minutes and seconds in the default time zone; the date is dropped.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time * 1000));
    }
}
