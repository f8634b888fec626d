/*
 * Static helpers for the calendar screens and for data pulled from the online config agent. The
 * update methods refresh the agent, read one JSON parameter and write its entries into a named
 * SharedPreferences file. updateHolidayData also rebuilds the shared dayTypes map and writes one
 * text file per month of each listed year. A card header background is resolved by preferring a
 * custom URL stored per year and month, and otherwise falling back to a file path in the storage
 * directory built from the month. The remaining helpers build the checkbox drawable, format
 * relative dates and weekday names, and parse hex colours.
 */
package com.alribex.bqcalendar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bquick.util.DensityUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarHelper {

    public static Drawable createDefaultCheckDrawable(Context context) {
        return createCheckDrawable(context, SettingsPrefs.getThemeColor());
    }

    /**
     * Draws two square bitmaps of size pixels. Both get the same rounded outline, and the checked
     * one adds a filled rectangle one inset unit further in. The StateListDrawable shows these for
     * enabled+unchecked and enabled+checked. A disabled view matches neither entry.
     */
    public static Drawable createCheckDrawable(Context context, int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);

        // Example: with size 60 and offsetX 6, the outline spans x 12..42 and y 15..45, and the
        // fill spans x 18..36 and y 21..39.
        int size = DensityUtil.dpToPx(context, 30);
        int offsetX = DensityUtil.dpToPx(context, 3);
        RectF rectF = new RectF(offsetX * 2, offsetX * 2.5f, size - offsetX * 3, size - offsetX * 2.5f);

        Bitmap unChecked = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Bitmap checked = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas unCheckedCanvas = new Canvas(unChecked);
        Canvas checkedCanvas = new Canvas(checked);

        // The outline is identical on both bitmaps, so the box stays in place when toggled and
        // only the fill changes.
        unCheckedCanvas.drawRoundRect(rectF, offsetX, offsetX, borderPaint);
        checkedCanvas.drawRoundRect(rectF, offsetX, offsetX, borderPaint);
        checkedCanvas.drawRect(offsetX * 3, offsetX * 3.5f, size - offsetX * 4, size - offsetX * 3.5f, fillPaint);

        BitmapDrawable unCheckedDrawable = new BitmapDrawable(context.getResources(), unChecked);
        BitmapDrawable checkedDrawable = new BitmapDrawable(context.getResources(), checked);

        // A negative state id means that state must be absent, so this entry matches enabled and
        // not checked.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                -android.R.attr.state_checked}, unCheckedDrawable);

        stateListDrawable.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_checked}, checkedDrawable);

        return stateListDrawable;
    }

    /**
     * Set to true and back to false by AssetCopyTask while it runs; checked here so that a request
     * made during a copy starts no new thread.
     */
    static boolean assetsCopying = false;
    public static void startAssetCopy() {
        if (!assetsCopying) {
            new Thread(new AssetCopyTask()).start();
        }
    }

    /**
     * Copies the stream in 10 KiB chunks until read returns -1 and overwrites any existing file,
     * then closes both streams. If either argument is null it returns without writing.
     */
    static void copyStreamToFile(File file, InputStream inputStream) throws IOException {
        if (file == null || inputStream == null) return;

        FileOutputStream fileOutputStream = new FileOutputStream(file);
        int count;
        byte[] buf = new byte[1024 * 10];
        while ((count = inputStream.read(buf)) != -1) {
            fileOutputStream.write(buf, 0, count);
        }
        fileOutputStream.flush();
        fileOutputStream.close();

        inputStream.close();
    }

    public static void resetCardHeaderBackgrounds() {
        saveCardHeaderUrls("[]");
    }

    /**
     * Refreshes the online config first, then passes on the "mchbg" parameter, which
     * saveCardHeaderUrls parses as a JSON array.
     */
    public static void fetchCardHeaderBackgrounds() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(SrlApplication.getInstance());
        String urls = OnlineConfigAgent.getInstance().getConfigParams(SrlApplication.getInstance(), "mchbg");

        saveCardHeaderUrls(urls);
    }

    /**
     * Array element i is stored under CardHeaderBackgroundUrl_(i+1), so the first URL goes to key
     * _1. Empty entries and URLs equal to the stored value are skipped, and keys past the array
     * length are left untouched. If the text does not parse as an array, the JSONException is
     * logged and nothing is written.
     */
    private static void saveCardHeaderUrls(String urls) {
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences("CardHeaderBackgroundUrls", Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(urls);
            SharedPreferences.Editor editor = sp.edit();
            for (int i = 0; i < array.length(); i++) {
                String key = "CardHeaderBackgroundUrl_" + (i + 1);
                String oldUrl = sp.getString(key, "");
                String url = array.optString(i);

                if (!TextUtils.isEmpty(url) && !url.equals(oldUrl)) {
                    editor.putString(key, url);
                }
            }
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when url equals either the default path or the custom URL for that month. An
     * empty url also returns true when no custom URL is stored, because that lookup then yields an
     * empty string.
     */
    public static boolean isCardHeaderUrl(int year, int month, String url) {
        String defaultUrl = getDefaultCardHeaderUrl(year, month);
        String customUrl = getCustomCardHeaderUrl(year, month);

        return url.equals(defaultUrl) || url.equals(customUrl);
    }

    /**
     * Uses the custom URL saved by setCustomCardHeaderUrl for that year and month, and falls back
     * to the default path when it is missing or empty.
     */
    public static String getCardHeaderBackgroundUrl(int year, int month) {
        String url = getCustomCardHeaderUrl(year, month);
        if (TextUtils.isEmpty(url)) {
            url = getDefaultCardHeaderUrl(year, month);
        }
        return url;
    }

    public static String getDefaultCardHeaderUrl(int year, int month) {
        return "file://" + SrlApplication.getInstance().getStorageDirPath() + "/mchbg_" + month;
    }

    /**
     * The key is CardHeaderBackgroundCustomUrl_ followed by year, an underscore and month. A
     * missing key yields an empty string.
     */
    private static String getCustomCardHeaderUrl(int year, int month) {
        String urlKey = "CardHeaderBackgroundCustomUrl_" + year + "_" + month;
        String prefName = "CardHeaderBackgroundCustomUrls";
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sp.getString(urlKey, "");
    }

    /**
     * Writes the same file and key format that getCustomCardHeaderUrl reads. Storing an empty
     * string makes getCardHeaderBackgroundUrl fall back to the default.
     */
    public static void setCustomCardHeaderUrl(int year, int month, String url) {
        String urlKey = "CardHeaderBackgroundCustomUrl_" + year + "_" + month;
        String prefName = "CardHeaderBackgroundCustomUrls";
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        sp.edit().putString(urlKey, url).apply();
    }

    /**
     * Maps the raw day strings from the holiday JSON to 1 (holiday array) or 2 (workday array).
     * The lookups below build keys with %d-%d-%d, so only year-month-day strings without zero
     * padding match. The map is cleared at the start of every updateHolidayData call.
     */
    private static Map<String, Byte> dayTypes = new HashMap<String, Byte>();

    /**
     * Saves the raw "holiday" JSON, rebuilds dayTypes, and for each listed year writes twelve
     * monthly files into the holiday directory. A file that already exists is never rewritten, so
     * new data reaches it only after a version change deletes the old files.
     */
    public static void updateHolidayData() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(SrlApplication.getInstance());
        String holidayDirPath = SrlApplication.getInstance().getHolidayDir();
        String holiday = OnlineConfigAgent.getInstance().getConfigParams(SrlApplication.getInstance(), "holiday");

        String prefKey = "HolidayFirstData";
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        // The raw text is stored before parsing, so it is kept even when it fails to parse.
        sp.edit().putString(prefKey, holiday).apply();

        dayTypes.clear();

        try {
            JSONObject obj = new JSONObject(holiday);

            // A missing version reads as 0. The new version is saved first. When it differs from
            // the previous one, every holiday_*.srl file is deleted so that the loop below
            // regenerates them from the new data.
            int version = obj.optInt("version");
            int lastVersion = sp.getInt(prefKey + ".Version", 0);
            sp.edit().putInt(prefKey + ".Version", version).apply();
            if (lastVersion != version) {
                File holidayDir = new File(holidayDirPath);
                if (holidayDir.exists() && holidayDir.isDirectory()) {
                    File[] files = holidayDir.listFiles(new HolidayFileFilter());
                    for (File file : files) {
                        file.delete();
                    }
                }
            }

            // getJSONArray throws when "years" is absent. That skips all file writing and leaves
            // dayTypes empty for this run.
            JSONArray years = obj.getJSONArray("years");
            for (int i = 0; i < years.length(); i++) {
                JSONObject yearObj = years.optJSONObject(i);
                // A missing year field yields 0.
                int year = yearObj.optInt("year");

                JSONArray holidays = yearObj.optJSONArray("holiday");
                // The null check in the loop condition lets a year omit either array.
                for (int j = 0; holidays != null && j < holidays.length(); j++) {
                    String day = holidays.getString(j);
                    dayTypes.put(day, (byte) 1);  //休
                }

                JSONArray workdays = yearObj.optJSONArray("workday");
                for (int j = 0; workdays != null && j < workdays.length(); j++) {
                    String day = workdays.getString(j);
                    // A day listed in both arrays ends up as 2, because workdays are written after
                    // holidays and overwrite the entry.
                    dayTypes.put(day, (byte) 2);  //补
                }

                // Starts at the first of January of the year and advances one month per pass.
                // Month is zero-based, so tempMonth runs from 0 to 11.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DATE, 1);
                for (int j = 0; j < 12; j++) {
                    int tempYear = calendar.get(Calendar.YEAR);
                    int tempMonth = calendar.get(Calendar.MONTH);

                    // For year Y the names run from Y*100 for January to Y*100+11 for December.
                    // For example, a year of 1234 yields holiday_123400.srl to holiday_123411.srl.
                    String name = "holiday_" + (tempYear * 100 + tempMonth) + ".srl";

                    File file = new File(holidayDirPath, name);
                    if (!file.exists()) {
                        try {
                            // If createNewFile returns false, the file appeared in the meantime
                            // and is left alone.
                            if (file.createNewFile()) {

                                FileOutputStream fos = new FileOutputStream(file);

                                // DAY_OF_WEEK is 1 for Sunday, so sunTimeCal steps back 0 to 6
                                // days to the Sunday on or before the 1st.
                                Calendar sunTimeCal = Calendar.getInstance();
                                sunTimeCal.set(tempYear, tempMonth, 1);
                                int day_of_week = sunTimeCal.get(Calendar.DAY_OF_WEEK) - 1; //1代表周日
                                sunTimeCal.add(Calendar.DATE, -day_of_week);

                                Calendar monTimeCal = Calendar.getInstance();
                                monTimeCal.set(tempYear, tempMonth, 1);
                                // Shifts DAY_OF_WEEK so that Monday is 0 and Sunday is 6, then
                                // steps back to the Monday on or before the 1st. Example: if the
                                // 1st is a Wednesday, DAY_OF_WEEK is 4, so the Sunday grid steps
                                // back 3 days and the Monday grid (4-1+6)%7 = 2 days.
                                day_of_week = (monTimeCal.get(Calendar.DAY_OF_WEEK) - 1 + 6) % 7;
                                monTimeCal.add(Calendar.DATE, -day_of_week);

                                // Writes 6 weeks of 7 days, which is 42 lines. Each line joins the
                                // cell for a Sunday-first grid and the cell for a Monday-first
                                // grid at the same position with an underscore, so one file serves
                                // both week layouts.
                                for (int week = 0; week < 6; week++) {
                                    for (int day = 0; day < 7; day++) {
                                        Byte sunDayType = dayTypes.get(String.format("%d-%d-%d", sunTimeCal.get(Calendar.YEAR), sunTimeCal.get(Calendar.MONTH) + 1, sunTimeCal.get(Calendar.DATE)));
                                        // Type 1 becomes the R.string.weekday text and type 2 the
                                        // R.string.workday text. A day absent from dayTypes, or
                                        // holding any other value, becomes "--".
                                        String sunDesc = (sunDayType == null ? "--" : (sunDayType.byteValue() == 1 ? SrlApplication.getInstance().getString(R.string.weekday) : (sunDayType.byteValue() == 2 ? SrlApplication.getInstance().getString(R.string.workday) : "--")));

                                        Byte monDayType = dayTypes.get(String.format("%d-%d-%d", monTimeCal.get(Calendar.YEAR), monTimeCal.get(Calendar.MONTH) + 1, monTimeCal.get(Calendar.DATE)));
                                        String monDesc = (monDayType == null ? "--" : (monDayType.byteValue() == 1 ? SrlApplication.getInstance().getString(R.string.weekday) : (monDayType.byteValue() == 2 ? SrlApplication.getInstance().getString(R.string.workday) : "--")));

                                        //0 1 2 3 4 5 6 周日为一周的第一天
                                        String content = sunDesc + "_" + monDesc;
                                        // getBytes encodes the localized strings with the platform
                                        // default charset.
                                        fos.write(content.getBytes());
                                        fos.write('\n');
                                        // Both calendars advance together, so line n of the file
                                        // is cell n in either layout.
                                        sunTimeCal.add(Calendar.DATE, 1);
                                        monTimeCal.add(Calendar.DATE, 1);
                                    }
                                }

                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Advances even when the file already existed or could not be written, so all
                    // twelve months are visited.
                    calendar.add(Calendar.MONTH, 1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when nothing is stored. Any exception while reading is swallowed and
     * also yields an empty string.
     */
    public static String getNotificationSoundName() {
        String name = "";
        try {
            String prefKey = "NotificationSound";
            SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
            name = sp.getString(prefKey + "Name", "");
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Stored under NotificationSoundName in the NotificationSound file, where
     * getNotificationSoundName reads it back.
     */
    public static void setNotificationSoundName(String name) {
        String prefKey = "NotificationSound";
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        sp.edit().putString(prefKey + "Name", name).apply();
    }

    /**
     * Same file as the name, under key NotificationSoundUrl. Errors also yield an empty string.
     */
    public static String getNotificationSoundUrl() {
        String url = "";
        try {
            String prefKey = "NotificationSound";
            SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
            url = sp.getString(prefKey + "Url", "");
        } catch (Exception e) {
        }
        return url;
    }

    public static void setNotificationSoundUrl(String url) {
        String prefKey = "NotificationSound";
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        sp.edit().putString(prefKey + "Url", url).apply();
    }

    /**
     * The "monthcolor" JSON object is keyed 1 to 12, and each non-empty colour is stored under a
     * zero-based key, so JSON key "1" becomes CloudThemeColor_0. Missing months keep their
     * previous value.
     */
    public static void updateMonthColors() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(SrlApplication.getInstance());
        String json = OnlineConfigAgent.getInstance().getConfigParams(SrlApplication.getInstance(), "monthcolor");
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences("CloudThemeColor", Context.MODE_PRIVATE);
        try {
            JSONObject object = new JSONObject(json);
            SharedPreferences.Editor editor = sp.edit();
            for (int i = 0; i < 12; i++) {
                String month = String.valueOf(i);
                String color = object.optString(String.valueOf(i + 1));

                if (!TextUtils.isEmpty(color)) {
                    editor.putString("CloudThemeColor_" + month, color);
                }
            }
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the config once, then merges six parameters into one SolarTermKnowledge file. A
     * later parameter overwrites any name it shares with an earlier one, and one that fails to
     * parse does not stop the others.
     */
    public static void updateSolarTermKnowledge() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(SrlApplication.getInstance());
        String prefKey = "SolarTermKnowledge";
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        storeConfigStrings(sp, "solartermknowledge1");
        storeConfigStrings(sp, "solartermknowledge2");
        storeConfigStrings(sp, "solartermknowledge3");
        storeConfigStrings(sp, "solartermknowledge4");
        storeConfigStrings(sp, "solartermknowledge5");
        storeConfigStrings(sp, "solartermknowledge6");
    }

    /**
     * Copies every non-empty top-level value under its own name. A nested object or array is
     * stored as its JSON text. An empty object has null names and writes nothing.
     */
    private static void storeConfigStrings(SharedPreferences sp, String key) {
        String json = OnlineConfigAgent.getInstance().getConfigParams(SrlApplication.getInstance(), key);
        try {
            JSONObject object = new JSONObject(json);
            JSONArray names = object.names();
            SharedPreferences.Editor editor = sp.edit();
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.getString(i);
                String value = object.optString(name);
                if (!TextUtils.isEmpty(value)) {
                    editor.putString(name, value);
                }
            }
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merge as storeConfigStrings, for the single "otherknowledge" parameter into the
     * OtherKnowledge file.
     */
    public static void updateOtherKnowledge() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(SrlApplication.getInstance());
        String prefKey = "OtherKnowledge";
        SharedPreferences sp = SrlApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        String json = OnlineConfigAgent.getInstance().getConfigParams(SrlApplication.getInstance(), "otherknowledge");
        try {
            JSONObject object = new JSONObject(json);
            JSONArray names = object.names();
            SharedPreferences.Editor editor = sp.edit();
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = names.getString(i);
                String value = object.optString(name);
                if (!TextUtils.isEmpty(value)) {
                    editor.putString(name, value);
                }
            }
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects 0 to 6 and maps each value to its week string resource. Any other value returns an
     * empty string.
     */
    public static String getWeekName(int dayOfWeek) {
        String name = "";
        switch (dayOfWeek) {
            case 0:
                name = SrlApplication.getInstance().getString(R.string.week0_normal);
                break;
            case 1:
                name = SrlApplication.getInstance().getString(R.string.week1_normal);
                break;
            case 2:
                name = SrlApplication.getInstance().getString(R.string.week2_normal);
                break;
            case 3:
                name = SrlApplication.getInstance().getString(R.string.week3_normal);
                break;
            case 4:
                name = SrlApplication.getInstance().getString(R.string.week4_normal);
                break;
            case 5:
                name = SrlApplication.getInstance().getString(R.string.week5_normal);
                break;
            case 6:
                name = SrlApplication.getInstance().getString(R.string.week6_normal);
                break;
        }
        return name;
    }

    /**
     * Truncates both the given time and the current time to local midnight and compares the
     * whole-day difference. A difference of -2 to +2 days maps to a named string resource, and
     * anything else to a date label.
     */
    public static String formatRelativeDate(long time) {
        Calendar todayTime = Calendar.getInstance();
        todayTime.set(Calendar.HOUR_OF_DAY, 0);
        todayTime.set(Calendar.MINUTE, 0);
        todayTime.set(Calendar.SECOND, 0);
        todayTime.set(Calendar.MILLISECOND, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String desc;

        // Rounded to whole days, as a daylight-saving change makes a day 23 or 25 hours long.
        long offset = Math.round((calendar.getTimeInMillis() - todayTime.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS;
        if (offset == DateUtils.DAY_IN_MILLIS * -2) {
            desc = SrlApplication.getInstance().getString(R.string.before_yesterday);
        } else if (offset == DateUtils.DAY_IN_MILLIS * -1) {
            desc = SrlApplication.getInstance().getString(R.string.yesterday);
        } else if (offset == 0L) {
            desc = SrlApplication.getInstance().getString(R.string.today);
        } else if (offset == DateUtils.DAY_IN_MILLIS) {
            desc = SrlApplication.getInstance().getString(R.string.tomorrow);
        } else if (offset == DateUtils.DAY_IN_MILLIS * 2) {
            desc = SrlApplication.getInstance().getString(R.string.after_tomorrow);
        } else {
            // Month is printed one-based and nothing is padded, so the ninth day of March of year
            // Y prints Y.3.9.
            desc = String.format("%d.%d.%d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        }

        return desc;
    }

    /**
     * Month is zero-based as in Calendar, and the result is the label formatRelativeDate gives for
     * midnight of that day. Out-of-range values roll over under Calendar's lenient default, so
     * month 12 becomes January of the next year.
     */
    public static String formatDate(int year, int month, int day) {
        Calendar input = Calendar.getInstance();
        input.set(year, month, day, 0, 0, 0);
        input.set(Calendar.MILLISECOND, 0);
        return formatRelativeDate(input.getTimeInMillis());
    }

    /**
     * Accepts #AARRGGBB, or #RRGGBB with alpha forced to 0xFF. Any other length, or text without a
     * leading #, returns 0, and non-hex digits throw NumberFormatException. Example: #80FF0000
     * gives 0x80 << 24 plus 0xFF << 16, the int 0x80FF0000.
     */
    public static int parseHexColor(String color) {
        int result = 0;
        if (!TextUtils.isEmpty(color)) {
            if (color.startsWith("#")) {
                if (color.length() == 9) {
                    result = Integer.parseInt(color.substring(1, 3), 16) << 24;
                    result += Integer.parseInt(color.substring(3, 5), 16) << 16;
                    result += Integer.parseInt(color.substring(5, 7), 16) << 8;
                    result += Integer.parseInt(color.substring(7, 9), 16);
                } else if (color.length() == 7) {
                    result = 0xFF << 24;
                    result += Integer.parseInt(color.substring(1, 3), 16) << 16;
                    result += Integer.parseInt(color.substring(3, 5), 16) << 8;
                    result += Integer.parseInt(color.substring(5, 7), 16);
                }
            }
        }
        return result;
    }

    /**
     * True only on API level 18 itself, not on later releases.
     */
    public static boolean isJellyBeanMr2() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
