/*
 * Reports whether the device API level is Marshmallow or Q and above; each check includes that
 * level.
 */
package com.dorvatro.bt600.utils;

import android.os.Build;

/*
 * 判断版本
 * Marshmallow 6.0
 * Q 10.0
 */

public class Version {
    public static boolean isGreaterThanMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    public static boolean isGreaterThanQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
