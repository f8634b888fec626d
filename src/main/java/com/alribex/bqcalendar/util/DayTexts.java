/*
 * Carries one month's 6-by-7 lunar and holiday strings, filled by CalendarUtil.loadTexts.
 */
package com.alribex.bqcalendar.util;

public class DayTexts {
    public String[][] lunarTexts;
    public String[][] holidayTexts;
}
