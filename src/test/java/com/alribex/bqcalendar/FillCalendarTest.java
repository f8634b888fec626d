/*
 * Checks SrlApplication.fillCalendar against worked months: each test sets the week and calendar
 * styles in SettingsPrefs, fills a 6x7 grid of DayItem cells, and reads the flags and texts
 * written into the cells. The styles are global settings, so every fillCalendar call uses whatever
 * the preceding set* calls left, and the second test reuses one grid across three fills.
 */
package com.alribex.bqcalendar;

import static org.junit.Assert.assertEquals;

import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.util.DayTexts;
import com.alribex.bqcalendar.util.SettingsPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SrlApplication.fillCalendar: the month grid every calendar view and widget draws. */
@RunWith(RobolectricTestRunner.class)
public class FillCalendarTest {

	@Test
	public void rowsOfMonthsStartingOnASundayAndOnASaturdayInBothWeekStyles() {
		// February 2026 (28 days) starts on a Sunday, November 2025 (30 days) on a Saturday. Each
		// case: week style, year, month, rows, the first cell's day, the index of the 1st.
		int[][] cases = {{257, 2026, 1, 4, 1, 0}, {258, 2026, 1, 5, 26, 6}, {257, 2025, 10, 6, 26, 6}, {258, 2025, 10, 5, 27, 5}};
		for (int[] c : cases) {
			SettingsPrefs.setWeekShowStyle(c[0]);
			DayItem[][] items = grid();
			// The return value is the number of rows used. In the first style February 2026 opens
			// on Feb 1 in cell 0 and fits 4 rows; in the second the grid opens on January 26 and
			// puts the 1st in cell 6, so the 28 days need 5 rows.
			assertEquals(c[3], SrlApplication.fillCalendar(c[1], c[2], items, null, 0, 0, 0));
			assertEquals(c[4], items[0][0].day);
			for (int i = 0; i < 42; i++) {
				DayItem item = items[i / 7][i % 7];
				// Only the month's own days are shown, the 1st in its weekday's column.
				assertEquals(item.month == c[2], item.shown);
				assertEquals(i == c[5], item.shown && item.day == 1);
			}
		}
	}

	@Test
	public void dayTextStylesHolidayMarksSelectionTodayAndReminderKeys() {
		SettingsPrefs.setWeekShowStyle(257);
		SettingsPrefs.setHolidayFirstStyle(false);
		DayTexts texts = CalendarUtil.loadTexts(2026, 1, null);
		// Feb 14, 17 (Spring Festival), 18 (a solar term) and 25 of 2026: "+" shows the second line,
		// "!" the holiday colour.
		List<List<String>> styles = new ArrayList<>();
		DayItem[][] items = grid();
		for (int style : new int[] {1, 0, -1}) {
			SettingsPrefs.setCalendarShowStyle(style);
			// The last three arguments mark February 25, 2026 as selected; since this style puts
			// Feb 1 in cell 0, day d sits at row (d-1)/7 and column (d-1)%7.
			SrlApplication.fillCalendar(2026, 1, items, texts, 2026, 1, 25);
			List<String> cells = new ArrayList<>();
			for (int day : new int[] {14, 17, 18, 25}) {
				DayItem item = items[(day - 1) / 7][(day - 1) % 7];
				cells.add(item.extraText + (item.weekend ? "+" : "-") + (item.today && item.workday ? "!" : "") + (item.selected ? "S" : ""));
			}
			styles.add(cells);
		}
		assertEquals(Arrays.asList(Arrays.asList("情人+!", "春节+!", "雨水+", "初九+S"), Arrays.asList("情人+!", "春节+!", "雨水+", "初九-S"),
				Arrays.asList("情人-", "春节-", "雨水-", "初九-S")), styles);
		// Reminders are looked up by these keys: yearly "M-d", lunar texts, one-off "y-M-d".
		DayItem festival = items[2][2];
		// items[2][2] is cell 16, which is February 17.
		assertEquals(Arrays.asList("2-17", "正-初一", "2026-2-17"), Arrays.asList(festival.festivalText, festival.lunarText, festival.solarText));

		// Today is ringed, and with festivals only it still shows its lunar day.
		SettingsPrefs.setCalendarShowStyle(0);
		Calendar today = Calendar.getInstance();
		// The month goes in zero-based, just as 2026, 1 stood for February above.
		SrlApplication.fillCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), items,
				CalendarUtil.loadTexts(today.get(Calendar.YEAR), today.get(Calendar.MONTH), null), 0, 0, 0);
		// Counting the inCurrentMonth cells checks that exactly one cell, today's, carries the
		// flag.
		int ringed = 0;
		for (DayItem[] row : items) {
			for (DayItem item : row) {
				if (item.inCurrentMonth) {
					ringed++;
					assertEquals(today.get(Calendar.DAY_OF_MONTH), item.day);
					assertEquals(true, item.weekend);
				}
			}
		}
		assertEquals(1, ringed);
	}

	private static DayItem[][] grid() {
		DayItem[][] items = new DayItem[6][7];
		// All 42 cells are created up front because fillCalendar writes into existing DayItem
		// objects rather than making them.
		for (int i = 0; i < 42; i++) {
			items[i / 7][i % 7] = new DayItem();
		}
		return items;
	}
}
