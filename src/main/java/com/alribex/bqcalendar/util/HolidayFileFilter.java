/*
 * Matches the monthly holiday_*.srl files that CalendarHelper.updateHolidayData deletes when the
 * holiday data version changes.
 */
package com.alribex.bqcalendar.util;

import java.io.File;
import java.io.FileFilter;

final class HolidayFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        String name = pathname.getName();
        return name.startsWith("holiday_") && name.endsWith(".srl");
    }

}
