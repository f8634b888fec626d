/*
 * Holds app-wide calendar state in static fields: today's date, the selected date, flagged months
 * and a list of every month from January a century before this year through December 2100. The
 * static initializer builds that list, and isDateChanged rebuilds it when the day rolls over,
 * which also resets the selection to today. monthIndex maps a year and month to a position in the
 * list. loadTexts fills one month's 6-by-7 lunar and holiday grid from an asset file and an
 * optional holiday file. Page callbacks are held as soft references and reached through the shared
 * broadcaster.
 */
package com.alribex.bqcalendar.util;

import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.view.OnPageCallback;
import com.alribex.bquick.util.DensityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class CalendarUtil {
    /**
     * Position of the current month in months; monthIndex also returns it for out-of-range input.
     */
    private static int todayIndex = 0;
    private static int currentYear, currentMonth, currentDay;
    /**
     * Each initMonths call resets these to today, so a rollover seen by isDateChanged drops the
     * earlier selection.
     */
    private static int selectedYear, selectedMonth, selectedDay;

    public static int getCurrentYear() {
        return currentYear;
    }

    public static int getCurrentMonth() {
        return currentMonth;
    }

    public static int getTodayIndex() {
        return todayIndex;
    }

    public static int getSelectedYear() {
        return selectedYear;
    }

    public static int getSelectedMonth() {
        return selectedMonth;
    }

    public static int getSelectedDay() {
        return selectedDay;
    }

    public static void setSelected(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    /**
     * Soft references, so registering does not by itself keep a callback reachable;
     * ListenerBroadcaster reads this list directly.
     */
    static List<SoftReference<OnPageCallback>> listeners = new ArrayList<>();

    public static void addListener(OnPageCallback listener) {
        if (listener != null)
            listeners.add(new SoftReference<>(listener));
    }

    public static void removeListener(OnPageCallback listener) {
        if (listener != null) {
            // Matches are removed in a second pass because removing inside the for-each loop would
            // throw ConcurrentModificationException. Comparison is by identity, and every entry
            // holding the callback is removed.
            List<SoftReference<OnPageCallback>> matches = new ArrayList<>();
            for (SoftReference<OnPageCallback> r : listeners) {
                if (r.get() != null && r.get() == listener)
                    matches.add(r);
            }
            for (SoftReference r : matches)
                listeners.remove(r);
        }
    }

    private static OnPageCallback listenerBroadcaster = new ListenerBroadcaster();

    public static OnPageCallback getListenerBroadcaster() {
        return listenerBroadcaster;
    }

    private static List<MonthItem> months = new ArrayList<>();

    public static List<MonthItem> getMonths() {
        return months;
    }

    public static int getFirstYear() {
        return months.size() > 0 ? months.get(0).getYear() : 0;
    }

    public static int getLastYear() {
        return months.size() > 0 ? months.get(months.size() - 1).getYear() : 0;
    }

    public static int monthIndexOf(MonthItem month) {
        return monthIndex(month.getYear(), month.getMonth());
    }

    /**
     * Example with the list starting in 1924: 1950 and month 5 give 26 * 12 + 5 = 317. A year
     * outside the list or a month outside 0..11 gives todayIndex.
     */
    public static int monthIndex(int year, int month) {
        int firstYear = getFirstYear();
        int lastYear = getLastYear();
        return months.size() > 0 && year >= firstYear && year <= lastYear && month >= Calendar.JANUARY && month <= Calendar.DECEMBER
                ? (year - firstYear) * 12 + month
                : todayIndex;
    }

    static {
        // Static initializers run in source order, so this call must stay below the months
        // declaration, or months would still be null here.
        initMonths();
    }

    private static void initMonths() {
        months.clear();
        final Calendar current = Calendar.getInstance();
        currentYear = current.get(Calendar.YEAR);
        currentMonth = current.get(Calendar.MONTH);
        currentDay = current.get(Calendar.DAY_OF_MONTH);
        selectedYear = currentYear;
        selectedMonth = currentMonth;
        selectedDay = currentDay;
        // Counts years, not months: for 2024 it is 2100 - 2024 + 100 + 1 = 177, so the loop adds
        // 2124 months, from January 1924 to December 2100.
        final int totalMonths = 2100 - currentYear + 100 + 1;
        current.add(Calendar.YEAR, -100);
        current.set(Calendar.MONTH, Calendar.JANUARY);
        current.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < totalMonths * 12; i++) {
            int y = current.get(Calendar.YEAR);
            int m = current.get(Calendar.MONTH);
            current.add(Calendar.MONTH, 1);
            // Always reached at 100 * 12 + currentMonth, e.g. 1202 for March.
            if (y == currentYear && m == currentMonth)
                todayIndex = i;
            months.add(new MonthItem(y, m));
        }
    }

    /**
     * On a different calendar day this rebuilds the list, today's fields and the selection, and
     * returns true. The same list object is refilled, so lists obtained from getMonths see the new
     * months.
     */
    public static boolean isDateChanged() {
        boolean changed = true;
        Calendar current = Calendar.getInstance();
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH);
        int day = current.get(Calendar.DAY_OF_MONTH);

        if (year == currentYear && month == currentMonth && day == currentDay)
            changed = false;
        else
            initMonths();

        return changed;
    }

    /**
     * Reuses texts and any arrays it already holds, otherwise creates new ones, so a caller's
     * previous grid is overwritten in place.
     */
    public static DayTexts loadTexts(int year, int month, DayTexts texts) {
        if (texts == null)
            texts = new DayTexts();

        String[][] lunars = texts.lunarTexts == null ? new String[6][7] : texts.lunarTexts;
        String[][] holidays = texts.holidayTexts == null ? new String[6][7] : texts.holidayTexts;
        // 257 equals 0x0101, the default returned by getWeekShowStyle, and selects the Sunday-first
        // columns.
        boolean sundayFirst = SettingsPrefs.getWeekShowStyle() == 257;

        // 清空节日信息
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                lunars[i][j] = "";
                holidays[i][j] = "";
            }
        }

        try {
            // Year and 0-based month form the name, e.g. 2024 and month 2 give lunar_202402.srl.
            // If this open fails, the holiday file below is skipped too.
            InputStream inputStream = SrlApplication.getInstance().getAssets().open("lunars/lunar_" + (year * 100 + month) + ".srl");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            int i = 0;
            for (String line; (line = reader.readLine()) != null; ) {
                // 跳过空行
                if (DensityUtil.isEmpty(line)) {
                    i++;
                    continue;
                }

                int row = i / 7;
                int col = i % 7;
                String holiday;
                String lunar;

                // Each line holds both week layouts at fixed columns. The lunar text is trimmed;
                // the two-character holiday code is not.
                lunar = line.substring(sundayFirst ? 0 : 9, sundayFirst ? 5 : 14).trim();
                lunars[row][col] = lunar;

                holiday = line.substring(sundayFirst ? 6 : 15, sundayFirst ? 8 : 17);
                holidays[row][col] = holiday;

                i++;
            }
            reader.close();

            // When this setting is on and the month's holiday file exists, its codes replace the
            // asset's holiday cells by the same line-to-cell mapping, except codes that contain
            // "-".
            if (SettingsPrefs.getHolidayFirstStyle()) {
                String path = SrlApplication.getInstance().getHolidayDir();
                File file = new File(path, "holiday_" + (year * 100 + month) + ".srl");
                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    i = 0;
                    for (String line; (line = reader.readLine()) != null; ) {
                        // 跳过空行
                        if (DensityUtil.isEmpty(line)) {
                            i++;
                            continue;
                        }

                        int row = i / 7;
                        int col = i % 7;
                        String holiday;

                        holiday = line.substring(sundayFirst ? 0 : 3, sundayFirst ? 2 : 5);
                        if (!holiday.contains("-"))
                            holidays[row][col] = holiday;

                        i++;
                    }
                    reader.close();
                }
            }
        } catch (IOException e) {
            // An unreadable file only logs; cells filled before the failure are kept and the
            // rest of both grids stays cleared.
            e.printStackTrace();
        }

        texts.lunarTexts = lunars;
        texts.holidayTexts = holidays;

        return texts;
    }

    private static boolean initialized = false;
    /**
     * Keys are year * 100 + month, e.g. December 2024 (month 11) is 202411; setFlagged stores each
     * key at most once.
     */
    private static List<Integer> flaggedMonths;

    static {
        flaggedMonths = new LinkedList<>();
    }

    public static boolean isFlagged(int year, int month) {
        return flaggedMonths.contains(year * 100 + month);
    }

    public static void setFlagged(int year, int month) {
        int flag = year * 100 + month;
        if (!flaggedMonths.contains(flag))
            flaggedMonths.add(flag);
    }

    public static void clearFlagged(int year, int month) {
        int flag = year * 100 + month;
        // The Integer cast selects remove(Object); a plain int would be taken as a list index.
        flaggedMonths.remove((Integer) flag);
    }

    public static void clearAllFlags() {
        flaggedMonths.clear();
    }
}
