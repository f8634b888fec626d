/*
 * Reads and writes user settings through the application instance, each setting in its own
 * SharedPreferences file named like its key. Getters catch any exception and return a fallback.
 * For the two boolean settings that fallback differs from the unset default: false on failure,
 * true when simply unset. Setters write with apply, so getters see the change at once while the
 * disk write happens asynchronously. getDayColor picks a month color from three sources in order:
 * a custom stored int, a stored hex string, then built-in per-month values.
 */
package com.alribex.bqcalendar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.fragment.CalendarFragment;

import java.util.Calendar;

public class SettingsPrefs {

    public static int getThemeColor() {
        try {
            return SrlApplication.getInstance().getSharedPreferences("ThemeColor", Context.MODE_PRIVATE).getInt("ThemeColor", 0xffdf5948);
        } catch (Exception e) {
            return 0xffdf5948;
        }
    }

    /**
     * Unlike the getters, setters have no try/catch, so a failure here reaches the caller.
     */
    public static void setThemeColor(int color) {
        SrlApplication.getInstance().getSharedPreferences("ThemeColor", Context.MODE_PRIVATE).edit().putInt("ThemeColor", color).apply();
    }

    public static int getCustomColor() {
        try {
            return SrlApplication.getInstance().getSharedPreferences("CustomColor", Context.MODE_PRIVATE).getInt("CustomColor", 0xffdf5948);
        } catch (Exception e) {
            return 0xffdf5948;
        }
    }

    public static void setCustomColor(int color) {
        SrlApplication.getInstance().getSharedPreferences("CustomColor", Context.MODE_PRIVATE).edit().putInt("CustomColor", color).apply();
    }

    public static int getCalendarShowStyle() {
        try {
            return SrlApplication.getInstance().getSharedPreferences("CalendarShowStyle", Context.MODE_PRIVATE).getInt("CalendarShowStyle", 1);
        } catch (Exception e) {
            return 1;
        }
    }

    public static void setCalendarShowStyle(int style) {
        SrlApplication.getInstance().getSharedPreferences("CalendarShowStyle", Context.MODE_PRIVATE).edit().putInt("CalendarShowStyle", style).apply();
    }

    public static boolean getHolidayFirstStyle() {
        try {
            return SrlApplication.getInstance().getSharedPreferences("HolidayFirstStyle", Context.MODE_PRIVATE).getBoolean("HolidayFirstStyle", true);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setHolidayFirstStyle(boolean show) {
        SrlApplication.getInstance().getSharedPreferences("HolidayFirstStyle", Context.MODE_PRIVATE).edit().putBoolean("HolidayFirstStyle", show).apply();
    }

    /**
     * The default 0x0101 is the value CalendarUtil.loadTexts tests for the Sunday-first layout, so
     * changing either side changes which columns that method reads.
     */
    public static int getWeekShowStyle() {
        try {
            return SrlApplication.getInstance().getSharedPreferences("WeekShowStyle", Context.MODE_PRIVATE).getInt("WeekShowStyle", 0x0101);
        } catch (Exception e) {
            return 0x0101;
        }
    }

    public static void setWeekShowStyle(int style) {
        SrlApplication.getInstance().getSharedPreferences("WeekShowStyle", Context.MODE_PRIVATE).edit().putInt("WeekShowStyle", style).apply();
    }

    public static CalendarFragment.Style getCalendarMonthStyle() {
        try {
            int style = SrlApplication.getInstance().getSharedPreferences("CalendarMonthStyle", Context.MODE_PRIVATE).getInt("CalendarMonthStyle", CalendarFragment.Style.FINAL_CARD.getId());
            // Maps the stored id back to an enum constant; an id that matches none of FLOW, CARD
            // or FINAL_CARD falls back to FINAL_CARD.
            return style == CalendarFragment.Style.FLOW.getId() ? CalendarFragment.Style.FLOW : style == CalendarFragment.Style.CARD.getId() ? CalendarFragment.Style.CARD : style == CalendarFragment.Style.FINAL_CARD.getId() ? CalendarFragment.Style.FINAL_CARD : CalendarFragment.Style.FINAL_CARD;
        } catch (Exception e) {
            return CalendarFragment.Style.FINAL_CARD;
        }
    }

    /**
     * Stores getId(), which getCalendarMonthStyle must be able to map back to a constant.
     */
    public static void setCalendarMonthStyle(CalendarFragment.Style style) {
        SrlApplication.getInstance().getSharedPreferences("CalendarMonthStyle", Context.MODE_PRIVATE).edit().putInt("CalendarMonthStyle", style.getId()).apply();
    }

    public static boolean isBindThemeColorToFindCard() {
        try {
            return SrlApplication.getInstance().getSharedPreferences("BindThemeColorToFindCard", Context.MODE_PRIVATE).getBoolean("BindThemeColorToFindCard", true);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setBindThemeColorToFindCard(boolean bind) {
        SrlApplication.getInstance().getSharedPreferences("BindThemeColorToFindCard", Context.MODE_PRIVATE).edit().putBoolean("BindThemeColorToFindCard", bind).apply();
    }

    /**
     * Copies the current theme color into a separate file so restoreCurrentThemeColor can
     * reinstate it later.
     */
    public static void saveCurrentThemeColor() {
        int color = getThemeColor();
        SrlApplication.getInstance().getSharedPreferences("SavedCurrentThemeColor", Context.MODE_PRIVATE).edit().putInt("SavedCurrentThemeColor", color).apply();
    }

    public static void restoreCurrentThemeColor() {
        int color = getThemeColor();
        try {
            // If nothing was saved, the built-in default is restored rather than the current
            // color. The current color is kept only when reading the saved file throws.
            color = SrlApplication.getInstance().getSharedPreferences("SavedCurrentThemeColor", Context.MODE_PRIVATE).getInt("SavedCurrentThemeColor", 0xffdf5948);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setThemeColor(color);
    }

    /**
     * 0 means unset at both stored levels, so a stored 0 is never returned and the lookup moves
     * on. Example: with no custom int and no cloud string for May, the result is the built-in
     * 0xff54bc8b.
     */
    public static int getDayColor(int year, int month) {
        int color = getCustomCloudColor(year, month);
        if (color == 0) {
            color = getCloudColor(year, month);
            if (color == 0)
                color = getDefaultColor(year, month);
        }
        return color;
    }

    /**
     * The year argument is not used, so the color depends only on the month; January shares the
     * default branch with any value outside 0..11.
     */
    private static int getDefaultColor(int year, int month) {
        int color;
        switch (month) {
            case Calendar.FEBRUARY:
                color = 0xff7bb443;
                break;
            case Calendar.MARCH:
                color = 0xff90c355;
                break;
            case Calendar.APRIL:
                color = 0xff39b279;
                break;
            case Calendar.MAY:
                color = 0xff54bc8b;
                break;
            case Calendar.JUNE:
                color = 0xff567dbe;
                break;
            case Calendar.JULY:
                color = 0xff86c244;
                break;
            case Calendar.AUGUST:
                color = 0xfff78d1f;
                break;
            case Calendar.SEPTEMBER:
                color = 0xff94cb57;
                break;
            case Calendar.OCTOBER:
                color = 0xfff2a211;
                break;
            case Calendar.NOVEMBER:
                color = 0xff88a9db;
                break;
            case Calendar.DECEMBER:
                color = 0xff8cb6ee;
                break;
            case Calendar.JANUARY:
            default:
                color = 0xff5ec5bb;
                break;
        }
        return color;
    }

    private static int getCloudColor(int year, int month) {
        int color = 0;
        try {
            SharedPreferences preferences = SrlApplication.getInstance().getSharedPreferences("CloudThemeColor", Context.MODE_PRIVATE);
            // A year-specific string is parsed when stored, else the month-only entry; an
            // unset or unparsable entry gives 0 and the caller moves to the built-in color.
            String key = "CloudThemeColor_" + year + "_" + month;
            if (TextUtils.isEmpty(preferences.getString(key, "")))
                key = "CloudThemeColor_" + month;
            color = CalendarHelper.parseHexColor(preferences.getString(key, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    private static int getCustomCloudColor(int year, int month) {
        int color = 0;
        try {
            SharedPreferences preferences = SrlApplication.getInstance().getSharedPreferences("CustomCloudThemeColor", Context.MODE_PRIVATE);
            // Keys join year and month, e.g. CustomCloudThemeColor_2024_4. An unset key gives 0,
            // so getDayColor moves on to the cloud string.
            color = preferences.getInt("CustomCloudThemeColor_" + year + "_" + month, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }
}
