package com.dorvatro.bt600.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class DisplayUtils {
    /**
     * Sets the font scale of the context's resources back to 1.0, so the system font size does
     * not change the layouts.
     */
    public static void setDefaultDisplay(Context context) {
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.fontScale = 1.0f;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
