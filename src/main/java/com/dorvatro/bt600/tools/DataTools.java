package com.dorvatro.bt600.tools;

import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.pojo.AlarmInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * State shared between the screens and the timer service for the life of the process.
 */
public class DataTools {
    public static String hAddress;
    public static Map<String, AlarmInfo> timeMaps = new HashMap<String, AlarmInfo>();
    public static boolean isStopTimer;
    public static String exitTimePorbe = BackGroudService.PROBE_ALARM_DOWN_1;
    public static long uTimeTemp1;
    public static long uTimeTemp2;
    public static long uTimeTemp3;
    public static long uTimeTemp4;
}
