/*
 * Checks whether the GPS or network location provider is enabled, and opens the system location
 * settings screen. The activity gets the result in onActivityResult under the given requestCode.
 */
package com.dorvatro.bt600.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {
    /**
     * 判断系统定位服务是否开启
     * @return true 定位服务已经开启，否则没有开启
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean isGpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean isNetworkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // One enabled provider is enough; only both off gives false.
        return isGpsProvider || isNetworkProvider;
    }

    public static void openLocationSource(Activity activity, int requestCode){
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(locationIntent, requestCode);
    }
}
