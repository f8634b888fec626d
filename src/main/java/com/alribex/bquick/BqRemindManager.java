/*
 * Stores reminders as text lines in month-keyed files under the app's files directory, and keeps
 * one system alarm armed for the earliest reminder still due. Each Remind serializes to a single
 * underscore-separated line. writeRemind picks a file by type (yyyyMM for types 0 and 1, MM for
 * type 2, MonthDay month text for type 3) and appends to it, while the loaders read a file back
 * and sort it. addRemind, removeRemind, updateRemind and restoreReminds edit the files and then
 * call scheduleNextAlarm, which asks findNextRemind for the next reminder and re-arms the
 * broadcast for it.
 */
package com.alribex.bquick;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.alribex.bquick.util.DensityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class BqRemindManager {
    /**
     * Created lazily by getInstance and shared by all callers; the files themselves are the only
     * reminder state, and every load reads them again.
     */
    private static BqRemindManager instance;

    /**
     * Suffix for type 0, type 1 and unknown types; files are named yyyyMM plus this suffix, and
     * listMonthFiles parses the six leading digits back into year and month.
     */
    private final String remindSuffix;

    /**
     * Suffix for type 2 files, named by the two-digit month alone (for example "03"), so one file
     * per month serves every year.
     */
    private final String birthdaySuffix;

    /**
     * Suffix for type 3 files, named by MonthDay month text rather than by the calendar month.
     */
    private final String lunarBirthdaySuffix;

    /**
     * restoreReminds rejects any path that does not end with this suffix.
     */
    private final String backupSuffix;

    private String dirPath;

    private BqRemindManager() {
        remindSuffix = ".remind"+".able";
        birthdaySuffix = ".birthday"+".able";
        lunarBirthdaySuffix = ".birthday1"+".able";
        backupSuffix = ".baup";

        // Every reminder file lives in this one directory, so BqApplication must already have an
        // instance when the manager is first requested.
        dirPath = BqApplication.getInstance().getFilesDir().getAbsolutePath();
        // Arming here means the first getInstance call also ensures an alarm for the next
        // reminder.
        scheduleNextAlarm();
    }

    /**
     * The second null check, made under the class lock, stops two threads that both saw null from
     * each building a manager.
     */
    public static BqRemindManager getInstance() {
        if (instance == null) {
            synchronized (BqRemindManager.class) {
                if (instance == null) {
                    instance = new BqRemindManager();
                }
            }
        }

        return instance;
    }

    /**
     * Files are reread on every load, so re-arming the alarm is all a reload needs.
     */
    public void reload() {
        scheduleNextAlarm();
    }

    /**
     * The alarm is recomputed after the append because the new reminder may now be the earliest
     * one due.
     */
    public void addRemind(Remind remind) {
        if (remind != null) {
            saveRemind(remind);
            scheduleNextAlarm();
        }
    }

    public void removeRemind(Remind remind) {
        if (remind != null) {
            // The current year only affects how cancelRemind sorts the entries it reloads; the
            // file to edit comes from the reminder's own time.
            cancelRemind(Calendar.getInstance().get(Calendar.YEAR), remind);
            scheduleNextAlarm();
        }
    }

    public void updateRemind(Remind oldRemind, Remind remind) {
        // A type change is rejected and nothing happens, since the two versions would live in
        // differently named files.
        if (oldRemind == null || remind == null || oldRemind.type != remind.type) {
            return;
        }
        // Cancelling comes before saving: cancelRemind drops the first entry equal to oldRemind,
        // and equality goes by id, so a new copy already saved with the same id could be the one
        // dropped.
        cancelRemind(Calendar.getInstance().get(Calendar.YEAR), oldRemind);
        saveRemind(remind);
        scheduleNextAlarm();
    }

    /**
     * Returns one (year, month 1 to 12) pair per yyyyMM reminder file, ordered by
     * RemindOrderComparator; the result is empty when the directory is missing or no name passes
     * RemindFileFilter.
     */
    public List<IntPair> listMonthFiles() {
        List<IntPair> result = new ArrayList<IntPair>();
        File dir = new File(dirPath);
        if (!(dir.exists() && dir.isDirectory())) {
            return result;
        }
        String[] names = dir.list(new RemindFileFilter(this));
        if (names != null && names.length > 0) {
            for (String n : names) {
                // For example "202503" plus the suffix leaves "202503", which gives first = 2025
                // and second = 3.
                String name = n.replaceAll(remindSuffix, "");
                if (name != null) {
                    IntPair pair = new IntPair();
                    pair.first = Integer.parseInt(name.substring(0, 4));
                    pair.second = Integer.parseInt(name.substring(4, 6));
                    result.add(pair);
                }
            }
        }

        if (result.size() > 0) {
            Collections.sort(result, new RemindOrderComparator(this));
        }

        return result;
    }

    /**
     * Walks forward one calendar month at a time from now, loading each month's reminders already
     * sorted, and returns the first one in that order whose occurrence in the scanned month is
     * after now. Types 0 and unknown types are loaded but never returned, and the result is null
     * when nothing qualifies within 100 months.
     */
    public Remind findNextRemind() {
        Calendar calendar = Calendar.getInstance();
        // One instant is fixed up front, so every comparison in the scan uses the same "now".
        long now = calendar.getTime().getTime();
        // 100 steps cover eight years and four months from the current month.
        for (int i = 0; i < 100; i++) {
            // The scanned month's own year is passed, so sorting uses the year being examined.
            LinkedList<Remind> reminds = loadRemindsAt(calendar.get(Calendar.YEAR), calendar
                    .getTime().getTime());
            for (int j = 0; j < reminds.size(); j++) {
                Remind r = reminds.get(j);
                if (r.type == 1) {
                    // Type 1 is a single absolute time, so an entry already past in this month is
                    // skipped.
                    if (r.time > now) {
                        return r;
                    }
                } else if (r.type == 2) {
                    // The stored date is moved into the scanned year and keeps its clock time; for
                    // example 5 March 2010 at 09:00, scanned in March 2025, is compared as 5 March
                    // 2025 at 09:00.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(r.time);
                    c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    if (c.getTimeInMillis() > now) {
                        return r;
                    }
                } else if (r.type == 3) {
                    // Type 3 is matched by MonthDay text. Each day of the scanned month is tried
                    // until its month-day text equals dateText; with no match there is no
                    // occurrence in that month.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(r.time);
                    c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    // Starting from day 1 of the scanned month limits the search to that month,
                    // while the hours and minutes stay those of the stored time.
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    // Actual month length, for example 29 for February 2024, so the walk never
                    // spills into the next month.
                    int dayCount = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    boolean trigger = false;
                    for (int k = 0; k < dayCount; k++) {
                        MonthDay md = new MonthDay(c.getTimeInMillis());
                        if ((md.getMonthText() + "-" + md.getDayText()).equals(r.getDateText())) {
                            // Only the first matching day is checked; if it is already past, later
                            // days of the month are not tried.
                            trigger = c.getTimeInMillis() > now;
                            break;
                        }
                        c.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    if (trigger) {
                        return r;
                    }
                }

            }
            // The loaders use only the year and month of calendar (or reset the day to 1), so day
            // clamping by add, such as 31 January becoming 29 February, has no effect on what is
            // loaded.
            calendar.add(Calendar.MONTH, 1);
        }
        return null;
    }

    /**
     * Looks only in the files for the month of time and returns the first entry whose stored time
     * equals it to the millisecond, or null if none does.
     */
    public Remind findRemindByTime(long time) {
        Calendar calendar = Calendar.getInstance();
        List<Remind> reminds = loadRemindsAt(calendar.get(Calendar.YEAR), time);
        for (Remind r : reminds) {
            if (r.time == time) {
                return r;
            }
        }
        return null;
    }

    /**
     * Collects type 0, type 1 and unknown-type reminders from every yyyyMM file, in the order
     * listMonthFiles returns.
     */
    public List<Remind> loadAllReminds() {
        List<Remind> result = new LinkedList<Remind>();
        List<IntPair> intPairs = listMonthFiles();
        for (IntPair item : intPairs) {
            int thisYear = item.first;
            // Calendar months count from 0 while file names use 1 to 12, so March in "202503"
            // becomes 2.
            int thisMonth = item.second - 1;
            result.addAll(loadMonthReminds(thisYear, thisMonth));
        }

        return result;
    }

    /**
     * Collects type 2 and type 3 reminders month by month for the current year. Because type 2
     * files are keyed by month alone, this returns every stored birthday whatever its original
     * year.
     */
    public List<Remind> loadYearReminds() {
        List<Remind> result = new LinkedList<Remind>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 12; i++) {
            result.addAll(loadMonthAllReminds(year, i));
        }
        return result;
    }

    public LinkedList<Remind> loadMonthReminds(int year, int month) {
        Calendar c = Calendar.getInstance();
        // month is zero-based; the current time of day is kept but only yyyyMM is used by the
        // loader.
        c.set(year, month, 1);
        return loadNormalReminds(year, c.getTime().getTime());
    }

    /**
     * Combines type 2 entries from the MM file with type 3 entries whose date text falls within
     * the given month.
     */
    public LinkedList<Remind> loadMonthAllReminds(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        long time = c.getTime().getTime();
        LinkedList<Remind> result = new LinkedList<Remind>();
        result.addAll(loadBirthdayReminds(year, time));
        result.addAll(loadLunarBirthdayReminds(year, time));
        return result;
    }

    /**
     * Writes every reminder from both the month files and the yearly files, one serialized line
     * each, into a new file in backupDir. Returns the file's absolute path, or null when the
     * directory is empty or missing, when there is nothing to back up, or when writing fails.
     */
    public String backupReminds(String backupDir) {

        if (TextUtils.isEmpty(backupDir)) {
            return null;
        }

        File dir = new File(backupDir);
        if (!(dir.exists() && dir.isDirectory())) {
            return null;
        }

        // Second resolution gives names like "Backup_20250305143000"; a file with the same name
        // made within the same second is deleted and replaced.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String name = "Backup_" + sdf.format(new Date());
        File file = new File(backupDir, name + backupSuffix);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream os = null;
        try {
            List<Remind> reminds = new ArrayList<Remind>();
            reminds.addAll(loadAllReminds());
            reminds.addAll(loadYearReminds());
            // No file is created when there is nothing to back up.
            if (reminds.size() <= 0) {
                return null;
            } else {
                os = new FileOutputStream(file);
                for (Remind remind : reminds) {
                    // serialize strips newlines, so each reminder takes exactly one line and
                    // restore can read it back with readLine.
                    os.write(remind.serialize().getBytes());
                    os.write('\n');
                }
                os.flush();
                os.close();
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Covers the path where a write throws before the stream is closed in the try block.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads a backup made by backupReminds and appends only those reminders not equal to any
     * already stored, then re-arms the alarm. Returns how many were added, or 0 for a bad path, an
     * empty file, no new entries or an IO error.
     */
    public int restoreReminds(String backup) {
        if (TextUtils.isEmpty(backup) || !backup.endsWith(backupSuffix)) {
            return 0;
        }

        File file = new File(backup);
        if (!file.exists()) {
            return 0;
        }

        try {
            LinkedList<Remind> reminds = new LinkedList<Remind>();
            InputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                Remind remind = new Remind();
                remind.parse(line);
                // Lines that leave the title empty are skipped, which includes blank lines and
                // lines with a field count other than 4 or 7, since parse then keeps the default
                // "".
                if (!TextUtils.isEmpty(remind.title)) {
                    reminds.add(remind);
                }
            }

            reader.close();
            is.close();

            if (reminds.size() > 0) {
                List<Remind> oldReminds = new ArrayList<Remind>();
                oldReminds.addAll(loadAllReminds());
                oldReminds.addAll(loadYearReminds());
                List<Remind> newReminds = new ArrayList<Remind>();
                for (Remind r : reminds) {
                    // contains uses Remind.equals, which compares ids whenever the stored reminder
                    // has one.
                    if (!oldReminds.contains(r)) {
                        newReminds.add(r);
                    }
                }
                if (newReminds.size() > 0) {
                    for (Remind r : newReminds) {
                        // Each new reminder is appended to the file its type and time select, and
                        // the alarm is re-armed once after all of them.
                        saveRemind(r);
                    }
                    scheduleNextAlarm();
                    return newReminds.size();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void saveRemind(Remind remind) {
        // status, updatedTime and the extra fields are not written to reminder files; only the
        // fields passed here reach the stored line.
        writeRemind(remind.type, remind.time, remind.id, remind.title, remind.content, remind.note,
                remind.tag);
    }

    /**
     * Removes one reminder by rewriting its file: it loads the file, drops the first entry equal
     * to the reminder, cancels the reminder's alarm, deletes the file and appends the remaining
     * entries again. year only affects the sort order of the reloaded entries.
     */
    private void cancelRemind(int year, Remind remind) {
        LinkedList<Remind> oldReminds = new LinkedList<Remind>();
        if (remind.type == 0 || remind.type == 1) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(remind.time);
            oldReminds.addAll(loadMonthReminds(c.get(Calendar.YEAR), c.get(Calendar.MONTH)));
        } else if (remind.type == 2) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(remind.time);
            oldReminds.addAll(loadBirthdayReminds(year, c.getTimeInMillis()));
        } else if (remind.type == 3) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(remind.time);
            oldReminds.addAll(loadRemindFile(year, new MonthDay(c.getTimeInMillis()).getMonthText()
                    + lunarBirthdaySuffix));
        }

        // remove matches with equals, so only the first entry with the same id (or, when this id
        // is empty, the same time, title, content and tag) is dropped.
        oldReminds.remove(remind);

        AlarmManager am = (AlarmManager) BqApplication.getInstance()
                .getSystemService(Context.ALARM_SERVICE);
        // scheduleNextAlarm arms every type with the stored time as the request code.
        am.cancel(createAlarmIntent(remind.time));

        // The file name is built the same way appendRemindLine builds it, so the deleted file is
        // the one read above.
        Date remindDate = new Date(remind.getTime());
        String fileName = null;
        if (remind.type == 0 || remind.type == 1) {
            fileName = new SimpleDateFormat("yyyyMM").format(remindDate) + remindSuffix;
        } else if (remind.type == 2) {
            fileName = new SimpleDateFormat("MM").format(remindDate) + birthdaySuffix;
        } else if (remind.type == 3) {
            MonthDay md = new MonthDay(remindDate);
            fileName = md.getMonthText() + lunarBirthdaySuffix;
        } else {
            fileName = new SimpleDateFormat("yyyyMM").format(remindDate) + remindSuffix;
        }
        File file = new File(dirPath, fileName);
        // When the reminder was the only entry, the file is not recreated, because the loop below
        // has nothing to write.
        if (file.exists()) {
            file.delete();
        }

        // Remaining entries are appended in the sorted order loadRemindFile gave them, reopening
        // the file for each line.
        for (Remind old : oldReminds) {
            saveRemind(old);
        }
    }

    /**
     * Merges all three kinds of reminder that can fall in the month of time, then sorts the
     * combined list for the given year.
     */
    private LinkedList<Remind> loadRemindsAt(int year, long time) {
        LinkedList<Remind> result = new LinkedList<Remind>();
        result.addAll(loadNormalReminds(year, time));
        result.addAll(loadBirthdayReminds(year, time));
        result.addAll(loadLunarBirthdayReminds(year, time));

        sortReminds(year, result);
        return result;
    }

    /**
     * Order comes from RemindTimeComparator, which is built with the given year.
     */
    public static void sortReminds(int year, List<Remind> reminds) {
        Collections.sort(reminds, new RemindTimeComparator(year));
    }

    private LinkedList<Remind> loadNormalReminds(int year, long time) {
        String fileName = null;
        {
            Date remindDate = new Date(time);
            // For example, a time in March 2025 reads "202503" plus the reminder suffix.
            fileName = new SimpleDateFormat("yyyyMM").format(remindDate) + remindSuffix;
        }
        return loadRemindFile(year, fileName);
    }

    private LinkedList<Remind> loadBirthdayReminds(int year, long time) {
        String fileName = null;
        {
            Date remindDate = new Date(time);
            // Only the month is used, so a March time of any year reads the same "03" birthday
            // file.
            fileName = new SimpleDateFormat("MM").format(remindDate) + birthdaySuffix;
        }
        return loadRemindFile(year, fileName);
    }

    /**
     * Type 3 files are keyed by MonthDay month text, which need not line up with a calendar month.
     * This gathers every distinct month text that any day of the calendar month of time maps to,
     * reads each such file, and keeps only the reminders whose date text matches one of that
     * month's days.
     */
    private LinkedList<Remind> loadLunarBirthdayReminds(int year, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Starting from day 1 and walking the actual month length covers exactly the days of that
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maximumDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> fileNameList = new ArrayList<String>();
        for (int i = 0; i < maximumDays; i++) {
            MonthDay monthDay = new MonthDay(calendar.getTimeInMillis());
            // The check keeps names unique, so each file is read once even though many days share
            // a month text.
            if (!fileNameList.contains(monthDay.getMonthText())) {
                fileNameList.add(monthDay.getMonthText());
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        LinkedList<Remind> all = new LinkedList<Remind>();
        for (int i = 0; i < fileNameList.size(); i++) {
            all.addAll(loadRemindFile(year, fileNameList.get(i) + lunarBirthdaySuffix));
        }

        LinkedList<String> thisMonthDateText = new LinkedList<String>();
        // The calendar is reset because the first walk left it in the next month.
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < maxDays; i++) {
            MonthDay monthDay = new MonthDay(calendar.getTimeInMillis());
            // Built in the same "month-day" form setTime gives type 3 reminders, so the
            // containment test below compares like with like.
            thisMonthDateText.add(monthDay.getMonthText() + "-" + monthDay.getDayText());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        LinkedList<Remind> result = new LinkedList<Remind>();
        for (int i = 0; i < all.size(); i++) {
            Remind r = all.get(i);
            if (thisMonthDateText.contains(r.getDateText())) {
                result.add(r);
            }
        }

        return result;
    }

    /**
     * A missing file gives an empty list; on a read error the lines read so far are kept and the
     * stack trace is printed. Every line is parsed, and the list is always sorted for year before
     * it is returned.
     */
    private LinkedList<Remind> loadRemindFile(int year, String fileName) {
        File file = new File(dirPath, fileName);
        LinkedList<Remind> reminds = new LinkedList<Remind>();
        if (file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    Remind remind = new Remind();
                    remind.parse(line);
                    reminds.add(remind);
                }
                reader.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sortReminds(year, reminds);
        return reminds;
    }

    private void writeRemind(final int type, final long time, final String id, final String title,
            final String content, final String note, final String tag) {
        String fileSuffix;
        // Types 0 and 1, and any unknown type, go to the yyyyMM files, matching the names
        // cancelRemind deletes.
        if (type == 0 || type == 1) {
            fileSuffix = remindSuffix;
        } else if (type == 2) {
            fileSuffix = birthdaySuffix;
        } else if (type == 3) {
            fileSuffix = lunarBirthdaySuffix;
        } else {
            fileSuffix = remindSuffix;
        }

        appendRemindLine(fileSuffix, type, time, id, title, content, note, tag);
    }

    /**
     * Builds a Remind from the given fields, serializes it, and appends the line to the file that
     * suffix and time select, creating the file if needed. IO errors are printed and the line is
     * lost.
     */
    private void appendRemindLine(final String suffix, final int type, final long time,
            final String id, final String title, final String content, final String note,
            final String tag) {
        Remind remind = new Remind();
        // type is set before setTime because setTime reads type to choose the dateText format.
        remind.type = type;
        remind.setTime(time);
        // Overwrites the random id the constructor assigned, so the stored line carries the
        // caller's id.
        remind.id = id;
        remind.title = title;
        remind.content = content;
        remind.note = note;
        remind.tag = tag;

        String line = remind.serialize();
        Date remindDate = new Date(time);
        String fileName = null;
        if (remindSuffix.equals(suffix)) {
            fileName = new SimpleDateFormat("yyyyMM").format(remindDate) + suffix;
        } else if (birthdaySuffix.equals(suffix)) {
            fileName = new SimpleDateFormat("MM").format(remindDate) + suffix;
        } else if (lunarBirthdaySuffix.equals(suffix)) {
            MonthDay md = new MonthDay(remindDate);
            fileName = md.getMonthText() + suffix;
        } else {
            fileName = new SimpleDateFormat("yyyyMM").format(remindDate) + suffix;
        }
        File mapFile = new File(dirPath, fileName);
        RandomAccessFile raf = null;
        try {
            // The exists check that follows covers a file that could not be created; in that case
            // nothing is written.
            if (!mapFile.exists()) {
                mapFile.createNewFile();
            }
            if (mapFile.exists()) {
                raf = new RandomAccessFile(mapFile, "rw");
                // Seeking to the end keeps every existing line and appends the new one after them.
                raf.seek(raf.length());
                raf.write(line.getBytes());
                raf.write('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds the next reminder and replaces any broadcast already pending under its request code
     * with a new one at its trigger time. When findNextRemind returns null, nothing is armed or
     * cancelled here.
     */
    private void scheduleNextAlarm() {
        Remind remind = findNextRemind();
        if (remind != null) {
            PendingIntent pi = createAlarmIntent(remind.getTime());
            AlarmManager am = (AlarmManager) BqApplication.getInstance()
                    .getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);

            // RTC_WAKEUP wakes the device at wall-clock time. The trigger time is computed for the
            // current year, or for a later one when a yearly reminder has no occurrence still to
            // come in it; findNextRemind looks at most 100 months ahead.
            long triggerTime = getTriggerTime(remind);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Tries up to nine later years while the time is not in the future. For example, a
            // type 2 reminder whose date has passed this year moves to next year, and a type 3
            // reminder with no match, which gives 0, keeps moving forward.
            for (int i = 1; triggerTime <= System.currentTimeMillis() && i < 10; i++) {
                triggerTime = computeTriggerTime(year + i, remind);
            }
            am.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
        }
    }

    /**
     * Computes the trigger for the current year.
     */
    public static long getTriggerTime(Remind remind) {
        return computeTriggerTime(Calendar.getInstance().get(Calendar.YEAR), remind);
    }

    /**
     * Returns the absolute trigger time of a reminder in year. Type 1 returns its stored time;
     * type 2 returns the stored date and time moved into year; type 3 returns the first day in a
     * 92-day window whose MonthDay text matches, at the stored clock time. The result is 0 when
     * type 3 finds no match and for any other type.
     */
    public static long computeTriggerTime(int year, Remind remind) {
        long triggerTime = 0L;
        if (remind.type == 1) {
            triggerTime = remind.getTime();
        } else if (remind.type == 2) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(remind.time);
            c.set(Calendar.YEAR, year);
            triggerTime = c.getTimeInMillis();
        } else if (remind.type == 3) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(remind.time);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.DAY_OF_MONTH, 1);
            // search a window around the solar month for the matching lunar date
            c.add(Calendar.DAY_OF_MONTH, -31);
            boolean trigger = false;
            for (int k = 0; k < 92; k++) {
                MonthDay md = new MonthDay(c.getTimeInMillis());
                if ((md.getMonthText() + "-" + md.getDayText()).equals(remind.getDateText())) {
                    trigger = true;
                    break;
                }
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (trigger) {
                triggerTime = c.getTimeInMillis();
            }
        }
        return triggerTime;
    }

    /**
     * The request code is the low 32 bits of time, so the same time always yields the same
     * PendingIntent, which lets cancel in cancelRemind and scheduleNextAlarm match the one set
     * earlier. FLAG_UPDATE_CURRENT refreshes the time extra on an existing match.
     */
    private PendingIntent createAlarmIntent(long time) {
        Intent intent = new Intent(BqApplication.getInstance().getRemindReceiverAction());
        intent.putExtra("BQuick.RemindBroadcast.Time", time);
        return PendingIntent.getBroadcast(BqApplication.getInstance(), (int) time,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * One reminder, stored on disk as a line through serialize and parse and passed between
     * components as a Parcelable.
     */
    public static final class Remind implements Parcelable {
        /**
         * Replaced by a random UUID in the constructor; equals and hashCode rely on it whenever it
         * is non-empty.
         */
        public String id = "";

        /**
         * 0 and 1 go to the yyyyMM files, 2 to the month-only files, 3 to the MonthDay files;
         * setTime, findNextRemind and computeTriggerTime all branch on it.
         */
        public int type;

        /**
         * Milliseconds since the epoch; types 2 and 3 reuse its month, day and clock time in other
         * years.
         */
        public long time;

        public String title = "";

        public String content = "";

        public String note = "";

        public String tag = "";

        /**
         * Derived by setTime and never serialized: "yyyy-M-d" for types 0 and 1, "M-d" for type 2,
         * MonthDay "month-day" text for type 3.
         */
        public String dateText = "";

        /**
         * This and the fields below are carried only through the Parcel, not in file lines.
         */
        public int status;

        public long updatedTime;

        public String extraKey = "";

        public String extraValue = "";

        public String extraData = "";

        public Remind() {
            id = UUID.randomUUID().toString();
        }

        /**
         * readFromParcel overwrites the random id with the one in the parcel.
         */
        public Remind(Parcel in) {
            this();
            readFromParcel(in);
        }

        /**
         * An empty line leaves every default in place, including the random id.
         */
        public void parse(String line) {
            if (!DensityUtil.isEmpty(line)) {
                parseInto(line, this);
            }
        }

        /**
         * type must already be set, since the format depends on it; for example 5 March 2025 gives
         * "2025-3-5" for type 1 and "3-5" for type 2, and any other type leaves dateText
         * unchanged.
         */
        public void setTime(long time) {
            this.time = time;

            if (type == 0 || type == 1) {
                Date date = new Date(this.time);
                dateText = new SimpleDateFormat("yyyy-M-d").format(date);
            } else if (type == 2) {
                Date date = new Date(this.time);
                dateText = new SimpleDateFormat("M-d").format(date);
            } else if (type == 3) {
                MonthDay md = new MonthDay(this.time);
                dateText = md.getMonthText() + "-" + md.getDayText();
            }
        }

        public long getTime() {
            return time;
        }

        public String getDateText() {
            return dateText;
        }

        /**
         * Writes the short 4-field form when id, note and tag are all empty, otherwise the 7-field
         * form. The Base64 alphabet has no underscore, so the field separator stays unambiguous.
         * Base64.DEFAULT breaks output into lines, and those newlines are removed so the record
         * stays on one line.
         */
        public String serialize() {
            String line = "";
            if (TextUtils.isEmpty(id) && TextUtils.isEmpty(note) && TextUtils.isEmpty(tag)) {
                line = String.format("%d_%d_%s_%s", type, time, new String(Base64.encode(
                        title.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                        content.getBytes(), Base64.DEFAULT)));
                line = line.replace("\n", "");
            } else {
                // A missing id gets a fresh UUID, so every 7-field line carries an id.
                String storedId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
                // Empty note and tag become "-", which parseInto turns back into empty strings.
                String storedNote = TextUtils.isEmpty(note) ? "-" : note;
                String storedTag = TextUtils.isEmpty(tag) ? "-" : tag;
                line = String.format("%d_%d_%s_%s_%s_%s_%s", type, time, new String(Base64.encode(
                        storedId.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                        title.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                        content.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                        storedNote.getBytes(), Base64.DEFAULT)), new String(Base64.encode(
                        storedTag.getBytes(), Base64.DEFAULT)));
                line = line.replace("\n", "");
            }
            return line;
        }

        private void parseInto(String line, Remind remind) {
            // The limit of -1 keeps trailing empty fields, so the field count stays 4 or 7 even
            // when the last field is empty; any other count leaves the reminder unchanged.
            String[] fields = line.split("_", -1);
            if (fields.length == 4) {
                // type is assigned before setTime so that dateText is derived in the right format.
                remind.type = Integer.valueOf(fields[0]);
                remind.setTime(Long.valueOf(fields[1]));
                remind.title = new String(Base64.decode(fields[2].getBytes(), Base64.DEFAULT));
                remind.content = new String(Base64.decode(fields[3].getBytes(), Base64.DEFAULT));
            } else if (fields.length == 7) {
                remind.type = Integer.valueOf(fields[0]);
                remind.setTime(Long.valueOf(fields[1]));
                remind.id = new String(Base64.decode(fields[2].getBytes(), Base64.DEFAULT));
                remind.title = new String(Base64.decode(fields[3].getBytes(), Base64.DEFAULT));
                remind.content = new String(Base64.decode(fields[4].getBytes(), Base64.DEFAULT));
                remind.note = new String(Base64.decode(fields[5].getBytes(), Base64.DEFAULT));
                remind.tag = new String(Base64.decode(fields[6].getBytes(), Base64.DEFAULT));

                // A "-" placeholder id is replaced with a random UUID instead of being kept as
                // text.
                if (!TextUtils.isEmpty(remind.id) && "-".equals(remind.id)) {
                    remind.id = UUID.randomUUID().toString();
                }

                if (!TextUtils.isEmpty(remind.note) && "-".equals(remind.note)) {
                    remind.note = "";
                }

                if (!TextUtils.isEmpty(remind.tag) && "-".equals(remind.tag)) {
                    remind.tag = "";
                }
            }
        }

        @Override
        public boolean equals(Object remind) {
            boolean result = false;
            if (remind != null && remind instanceof Remind) {
                Remind other = (Remind) remind;
                if (TextUtils.isEmpty(id)) {
                    result = other.time == time && other.title.equals(title) && other.content.equals(content) && other.tag.equals(tag);
                } else {
                    result = other.id.equals(id);
                }
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public int hashCode() {
            int result = 37;
            if (TextUtils.isEmpty(id)) {
                result += time * 17;
                result += title.hashCode() * 17;
                result += content.hashCode() * 17;
                result += tag.hashCode() * 17;
            } else {
                result += id.hashCode() * 17;
            }

            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(type);
            out.writeLong(time);
            out.writeString(id);
            out.writeString(title);
            out.writeString(content);
            out.writeString(note);
            out.writeString(tag);
            out.writeInt(status);
            out.writeLong(updatedTime);
            out.writeString(extraKey);
            out.writeString(extraValue);
            out.writeString(extraData);
        }

        public void readFromParcel(Parcel in) {
            // type is read before setTime so the rebuilt dateText uses the right format.
            type = in.readInt();
            setTime(in.readLong());
            id = in.readString();
            title = in.readString();
            content = in.readString();
            note = in.readString();
            tag = in.readString();
            status = in.readInt();
            updatedTime = in.readLong();
            extraKey = in.readString();
            extraValue = in.readString();
            extraData = in.readString();
        }

        /**
         * Android finds this field by name when rebuilding a Remind from a Parcel.
         */
        public static final Parcelable.Creator<Remind> CREATOR = new RemindCreator();
    }
}
