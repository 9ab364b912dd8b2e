/*
 * Keeps one device address under "address" in the private "device" preferences; getAddress gives
 * null until an address is saved, and commit writes synchronously.
 */
package com.dorvatro.bt600.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class DevicePref {
    private final SharedPreferences sp;

    public DevicePref(Context context) {
        sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    public String getAddress() {
        return sp.getString("address", null);
    }

    public void setAddress(String address) {
        sp.edit().putString("address", address).commit();
    }
}
