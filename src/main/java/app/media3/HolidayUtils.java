/*
 * Works out which holiday season today falls in and maps it to a display name resource, and loads
 * seven localized holiday names once, when the class is loaded. currentSeasonIndex reads the
 * device calendar, and currentSeasonNameRes and currentHoliday both build on it.
 */
package app.media3;

import android.content.Context;

import atradio.app.R;

import com.at.BaseApplication;

import kotlin.LazyKt;

import java.util.Calendar;

public abstract class HolidayUtils
{
    public static final String halloweenName;
    public static final String zombieName;
    public static final String darknessName;
    public static final String christmasName;
    public static final String loveName;
    public static final String summerName;
    public static final String starWarsName;
    /**
     * Returns 1 for October, 2 from November 1 to January 4, 3 from February 1 to 14, 4 for July
     * to September, 5 on May 4 only, and -1 for any other day. Calendar.MONTH counts from 0, so
     * one is added to get 1 to 12.
     */
    public static final int currentSeasonIndex() {
        final Calendar instance = Calendar.getInstance();
        final int value = (int) (instance.get(Calendar.MONTH) + 1);
        int originalValue = -1;
        switch (value) {
            case 11:
            case 12:
                originalValue = (int) 2;
                break;

            // February 20: day 20 is at least 15, so the break leaves -1.
            case 2:
                if ((int) instance.get(Calendar.DAY_OF_MONTH) >= 15) {
                    break;
                }
                originalValue = (int) 3;
                break;

            case 5:
                if ((int) instance.get(Calendar.DAY_OF_MONTH) == 4) {
                    originalValue = (int) 5;
                    break;
                }
                break;

            case 10:
                originalValue = (int) 1;
                break;

            case 8:
            case 9:
            case 7:
                originalValue = (int)4;
                break;

            // January 3 falls in the Christmas season (2); January 5 onward gives -1.
            case 1:
                if ((int) instance.get(Calendar.DAY_OF_MONTH) < 5) {
                    originalValue = (int) 2;
                }
                break;
        }
        return originalValue;
    }

    /**
     * Maps each season index to its string resource id; -1 from currentSeasonIndex, or any
     * unlisted value, gives -1, so callers must check for -1 before looking the id up.
     */
    public static final int currentSeasonNameRes() {
        final int currentSeasonIndex = currentSeasonIndex();
        int value = 0;
        switch (currentSeasonIndex) {
            default:
                value = -1;
                break;
            case 5:
                value = R.string.star_wars;
                break;
            case 4:
                value = R.string.genre_summer;
                break;
            case 3:
                value = R.string.genre_valentine_s_day;
                break;
            case 2:
                value = R.string.genre_christmas;
                break;
            case 1:
                value = R.string.genre_halloween;
                break;
        }
        return value;
    }

    static {
        // Each name is read once, when the class is first loaded; if BaseApplication.context is
        // still null then, that name stays the empty string for the life of the process, since the
        // fields are final.
        final Context mainActivity = BaseApplication.context;
        String string = "";
        String string2;
        if (mainActivity != null && (string2 = mainActivity.getString(R.string.halloween)) != null) {
            string = string2;
        }
        halloweenName = string;
        final Context mainActivity2 = BaseApplication.context;
        string = "";
        String string3;
        if (mainActivity2 != null && (string3 = mainActivity2.getString(R.string.zombie)) != null) {
            string = string3;
        }
        zombieName = string;
        final Context mainActivity3 = BaseApplication.context;
        string = "";
        String string4;
        if (mainActivity3 != null && (string4 = mainActivity3.getString(R.string.darkness)) != null) {
            string = string4;
        }
        darknessName = string;
        final Context mainActivity4 = BaseApplication.context;
        string = "";
        String string5;
        if (mainActivity4 != null && (string5 = mainActivity4.getString(R.string.genre_christmas)) != null) {
            string = string5;
        }
        christmasName = string;
        final Context mainActivity5 = BaseApplication.context;
        string = "";
        String string6;
        if (mainActivity5 != null && (string6 = mainActivity5.getString(R.string.genre_love)) != null) {
            string = string6;
        }
        loveName = string;
        final Context mainActivity6 = BaseApplication.context;
        string = "";
        String string7;
        if (mainActivity6 != null && (string7 = mainActivity6.getString(R.string.genre_summer)) != null) {
            string = string7;
        }
        summerName = string;
        final Context mainActivity7 = BaseApplication.context;
        String string8 = "";
        // Same outcome as the blocks above by another route: a null context or a null string both
        // leave the empty string.
        if (mainActivity7 != null && (string8 = mainActivity7.getString(R.string.star_wars)) == null) {
            string8 = "";
        }
        starWarsName = string8;
    }

    /**
     * The season index of today, as currentSeasonIndex gives it: -1 outside every holiday season.
     */
    public static final int currentHoliday() {
        return currentSeasonIndex();
    }
}
