/*
 * Holds app-wide keys and temperature unit labels, and builds, on first request, the list of
 * selectable foods with their doneness options. getFoods fills a static list once from the
 * caller's resources. It hands back that same list object on every later call, so the labels stay
 * as they were resolved on the first call. ChartXType gives four fixed span values for charts.
 */
package com.dorvatro.bt600;

import android.content.Context;
import android.content.res.Resources;

import com.dorvatro.bt600.activity.AppSession;
import com.dorvatro.bt600.pojo.FoodInfo;
import com.dorvatro.bt600.pojo.FoodTempInfo;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Built from AppSession.getInstance().getPackageName() when this class is first initialized,
     * so that instance is read at that moment and the resulting string stays fixed for the
     * process.
     */
    public static final String ACTION_DATA_CHANGED = AppSession.getInstance().getPackageName() + ".bluetooth.le.ACTION_DATA_CHANGED";
    public static final String TEMPERATURE_UNIT_F = "°F";
    public static final String TEMPERATURE_UNIT_C = "°C";
    /**
     * Numeric codes for the two unit labels above: F is 0 and C is 1.
     */
    public static final int TEMPERATURE_UNIT_F_VALUE = 0;
    public static final int TEMPERATURE_UNIT_C_VALUE = 1;
    public static final String RSSI_VALUE = "rssi";
    /**
     * Preference key that SignalReceiver uses to remember that the low-signal notice was already
     * shown. It is reset to false once a reading falls outside the weakest band.
     */
    public static final String IS_NOTICIE_RSSI = "isNotice";
    public static final String BBQ_NAME = "BBQ";
    public static final String EXTRA_CHART_SHOW = "extra_chart_show";

    public static final String EXTRA_POSITION = "extra_position";

    /**
     * Lazy cache for getFoods, where null means not yet built. It is static, so it outlives any
     * Context and is shared by all callers.
     */
    private static List<FoodInfo> selectableFoods = null;

    /**
     * Returns the cached list if one exists. Otherwise it builds seventeen FoodInfo entries with
     * ids 1 to 17 in display order and stores them. The caller gets the cached instance itself, so
     * any change made to it is seen by every later caller.
     */
    public static List<FoodInfo> getFoods(Context context) {
        if (selectableFoods != null) {
            return selectableFoods;
        }

        // The field is assigned before the list is filled, so the list is reachable through it
        // while still partly built.
        selectableFoods = new ArrayList<>();

        Resources resources = context.getResources();

        // Each entry passes two parallel arrays of equal length to FoodInfo.asList, a label and a
        // number at the same index. For beef, welldone goes with 160 and rare with 125. In every
        // non-empty entry the customized label comes last and is paired with Integer.MIN_VALUE
        // rather than a number from the table.
        selectableFoods.add(new FoodInfo(1, resources.getString(R.string.beef), R.drawable.beff,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.welldone), resources.getString(R.string.medium), resources.getString(R.string.mediumrare),
                                resources.getString(R.string.rare), resources.getString(R.string.customized)},
                        new int[]{160, 150, 140, 125, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(2, resources.getString(R.string.veal), R.drawable.veal,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.welldone), resources.getString(R.string.medium), resources.getString(R.string.mediumrare),
                                resources.getString(R.string.customized)},
                        new int[]{160, 150, 140, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(3, resources.getString(R.string.lamb), R.drawable.lamb,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.welldone), resources.getString(R.string.medium), resources.getString(R.string.mediumrare),
                                resources.getString(R.string.customized)},
                        new int[]{160, 150, 140, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(4, resources.getString(R.string.pork), R.drawable.pork,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.welldone), resources.getString(R.string.medium), resources.getString(R.string.customized)},
                        new int[]{160, 150, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(5, resources.getString(R.string.chicken), R.drawable.chicken,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.welldone), resources.getString(R.string.customized)},
                        new int[]{170, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(6, resources.getString(R.string.turkey), R.drawable.turkey,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.welldone), resources.getString(R.string.customized)},
                        new int[]{170, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(7, resources.getString(R.string.fish), R.drawable.fish,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.mediumrare), resources.getString(R.string.rare), resources.getString(R.string.customized)},
                        new int[]{135, 125, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(8, resources.getString(R.string.deer), R.drawable.beer,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.mediumrare), resources.getString(R.string.rare), resources.getString(R.string.customized)},
                        new int[]{140, 135, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(9, resources.getString(R.string.elk), R.drawable.elk,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.mediumrare), resources.getString(R.string.customized)},
                        new int[]{140, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(10, resources.getString(R.string.moose), R.drawable.moose,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.welldone), resources.getString(R.string.mediumrare), resources.getString(R.string.customized)},
                        new int[]{160, 140, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(11, resources.getString(R.string.buffalo), R.drawable.buffalo,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.mediumrare), resources.getString(R.string.rare), resources.getString(R.string.customized)},
                        new int[]{140, 125, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(12, resources.getString(R.string.rabbit), R.drawable.rabbit,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.medium), resources.getString(R.string.customized)},
                        new int[]{160, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(13, resources.getString(R.string.boar), R.drawable.boar,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.medium), resources.getString(R.string.customized)},
                        new int[]{150, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(14, resources.getString(R.string.duck), R.drawable.duck,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.rare), resources.getString(R.string.customized)},
                        new int[]{135, Integer.MIN_VALUE})
        ));

        selectableFoods.add(new FoodInfo(15, resources.getString(R.string.bird), R.drawable.bird,
                FoodInfo.asList(
                        new String[]{resources.getString(R.string.medium), resources.getString(R.string.customized)},
                        new int[]{160, Integer.MIN_VALUE})
        ));

        // BBQ takes its name from BBQ_NAME instead of a string resource, so it is not translated.
        // Like the others entry after it, it has empty arrays and so no doneness options.
        selectableFoods.add(new FoodInfo(16, BBQ_NAME, R.drawable.bbq,
                FoodInfo.asList(
                        new String[]{},
                        new int[]{})
        ));

        selectableFoods.add(new FoodInfo(17, resources.getString(R.string.others), R.drawable.other,
                FoodInfo.asList(
                        new String[]{},
                        new int[]{})
        ));

        return selectableFoods;
    }

    /**
     * Four chart span choices. value() returns the product given in the constructor: One gives 60
     * * 3 = 180 and Four gives 60 * 60 = 3600.
     */
    public enum ChartXType {
        One(60 * 3),
        Two(60 * 10),
        Three(60 * 30),
        Four(60 * 60);
        private int value;

        ChartXType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
