/*
 * Reads and writes the temperature unit and alert settings in the private "setting" preferences,
 * and each setter commits immediately. When nothing is saved the defaults are the Fahrenheit
 * value, vibration on, both ringtone switches on, ringtone id "1", no song path or name, and song
 * id -1.
 */
package com.dorvatro.bt600.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvatro.bt600.Constants;

public class SettingPref {
    private final SharedPreferences sp;

    public SettingPref(Context context) {
        sp = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public int getTemperatureId() {
        return sp.getInt("temperature_unit", Constants.TEMPERATURE_UNIT_F_VALUE);
    }

    public String getTemperatureUnitString() {
        // Any stored id other than the Fahrenheit value is shown with the Celsius unit.
        return getTemperatureId() == Constants.TEMPERATURE_UNIT_F_VALUE ? Constants.TEMPERATURE_UNIT_F : Constants.TEMPERATURE_UNIT_C;
    }

    public void setTemperatureUnit(int id) {
        // The id is stored as given, without being checked against the two unit constants.
        sp.edit().putInt("temperature_unit", id).commit();
    }

    public boolean isVibration() {
        return sp.getBoolean("vibration", true);
    }

    public void setVibration(boolean vibration) {
        sp.edit().putBoolean("vibration", vibration).commit();
    }

    public boolean isEnabledRingtoneSong() {
        return sp.getBoolean("ringtone_song", true);
    }

    public void setEnabledRingtoneSong(boolean enabled) {
        sp.edit().putBoolean("ringtone_song", enabled).commit();
    }

    public boolean isEnabledRingtone() {
        return sp.getBoolean("ringtone", true);
    }

    public void setEnabledRingtone(boolean enabled) {
        sp.edit().putBoolean("ringtone", enabled).commit();
    }

    public String getRingtoneId() {
        return sp.getString("ringtone_id", "1");
    }

    public void setRingtoneId(String id) {
        sp.edit().putString("ringtone_id", id).commit();
    }

    public String getSongPath() {
        return sp.getString("song_path", null);
    }

    public void setSongPath(String path) {
        sp.edit().putString("song_path", path).commit();
    }

    public String getSongName() {
        return sp.getString("song_name", null);
    }

    public void setSongName(String name) {
        sp.edit().putString("song_name", name).commit();
    }

    public long getSongId() {
        return sp.getLong("song_id", -1);
    }

    public void setSongId(long id) {
        sp.edit().putLong("song_id", id).commit();
    }
}
