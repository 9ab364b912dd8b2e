package net.nashlegend.anypref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the AnyPref library: getDefault() is the app's default SharedPreferences
 * (package name + "_preferences"); puts are kept until commit() saves them. Only the members the
 * app calls.
 */
public class AnyPref {
    private static AnyPref sDefault;

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private AnyPref(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    public static void init(Context context) {
        sDefault = new AnyPref(context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE));
    }

    public static AnyPref getDefault() {
        return sDefault;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public AnyPref putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public boolean commit() {
        return editor.commit();
    }
}
