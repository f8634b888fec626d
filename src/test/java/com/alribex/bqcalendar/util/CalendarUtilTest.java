/*
 * Checks CalendarUtil's month grids and its month list. loadTexts fills 6×7 lunarTexts and
 * holidayTexts grids for one month, laid out by the week style set in SettingsPrefs, and can
 * refill a DayTexts passed back in. A holiday file in the app's holiday dir, read line by line per
 * cell, replaces festival labels only while holiday-first is on. getMonths, getTodayIndex and
 * monthIndex describe one fixed list of MonthItems.
 */
package com.alribex.bqcalendar.util;

import static org.junit.Assert.assertEquals;

import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bquick.MonthDay;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

	@Test
	public void lunarAssetFollowsMonthDayInBothWeekStylesAndTheHolidayFileOverridesWhenHolidayFirst() throws Exception {
		// February 2026 starts on a Sunday: cell 0 is Feb 1 Sunday-first, Jan 26 Monday-first.
		try (FileWriter out = new FileWriter(new File(SrlApplication.getInstance().getHolidayDir(), "holiday_202601.srl"))) {
			// One line per grid cell, 42 in all, each a rest field and a workday field joined by
			// "_".
			for (int i = 0; i < 42; i++) {
				// Sunday-first cell 16 (Feb 17) rests, Monday-first cell 19 (Feb 14) is a make-up workday.
				out.write((i == 16 ? "休假" : "--") + "_" + (i == 19 ? "补班" : "--") + "\n");
			}
		}
		for (int style : new int[] {257, 258}) {
			SettingsPrefs.setWeekShowStyle(style);
			SettingsPrefs.setHolidayFirstStyle(false);
			DayTexts texts = CalendarUtil.loadTexts(2026, 1, null);
			Calendar day = Calendar.getInstance();
			day.clear();
			// Noon keeps the day stable when the grid walk adds days across the time zone's
			// midnight.
			day.set(2026, style == 257 ? 1 : 0, style == 257 ? 1 : 26, 12, 0);
			for (int i = 0; i < 42; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
				// Lunar reminders are matched by these texts.
				MonthDay md = new MonthDay(day.getTimeInMillis());
				assertEquals(md.getMonthText() + "-" + md.getDayText(), texts.lunarTexts[i / 7][i % 7]);
			}
			// The Monday-first grid starts six days earlier, so each date sits 6 cells later. Feb
			// 14 is cell 13 Sunday-first and cell 19 Monday-first.
			int shift = style == 257 ? 0 : 6;
			// Valentine's day, the Spring Festival, a solar term and a plain lunar day.
			assertEquals(Arrays.asList("情人", "春节", "雨水", "初九"), labels(texts, 13 + shift, 16 + shift, 17 + shift, 24 + shift));

			SettingsPrefs.setHolidayFirstStyle(true);
			// Reuses the DayTexts from above, so refilling must overwrite the earlier labels.
			texts = CalendarUtil.loadTexts(2026, 1, texts);
			// The file is matched by cell, not by date. Sunday-first cell 16 (Feb 17) shows the
			// rest label over 春节, and Monday-first cell 19 (Feb 14) shows the make-up label over
			// 情人. The other file cells land on dates not checked here.
			assertEquals(style == 257 ? Arrays.asList("情人", "休假", "雨水", "初九") : Arrays.asList("补班", "春节", "雨水", "初九"),
					labels(texts, 13 + shift, 16 + shift, 17 + shift, 24 + shift));
		}
	}

	@Test
	public void aMonthWithoutItsLunarFileKeepsNoLunarTextOfTheMonthBefore() {
		DayTexts texts = CalendarUtil.loadTexts(2026, 1, null);
		// The assets end with December 2100.
		texts = CalendarUtil.loadTexts(2101, 0, texts);
		// Cell 0 must come back empty, not still holding the text from February 2026's grid.
		assertEquals("", texts.lunarTexts[0][0]);
	}

	/**
	 * Reads holidayTexts by flat cell index: cell 24 is row 3, column 3.
	 */
	private static List<String> labels(DayTexts texts, int... cells) {
		List<String> labels = new ArrayList<>();
		for (int cell : cells) {
			labels.add(texts.holidayTexts[cell / 7][cell % 7]);
		}
		return labels;
	}

	@Test
	public void monthListRunsFromJanuaryAHundredYearsBackToDecember2100AndKnowsTodaysIndex() {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// With the year 2025 this is (2100 − 2025 + 101) × 12 = 2112 months, starting January
		// 1925.
		assertEquals((2100 - year + 101) * 12, CalendarUtil.getMonths().size());
		assertEquals(Arrays.asList(year - 100, 0), Arrays.asList(CalendarUtil.getMonths().get(0).getYear(), CalendarUtil.getMonths().get(0).getMonth()));
		MonthItem todays = CalendarUtil.getMonths().get(CalendarUtil.getTodayIndex());
		assertEquals(Arrays.asList(year, today.get(Calendar.MONTH)), Arrays.asList(todays.getYear(), todays.getMonth()));
		assertEquals(CalendarUtil.getTodayIndex(), CalendarUtil.monthIndex(year, today.get(Calendar.MONTH)));
		assertEquals(CalendarUtil.getMonths().size() - 1, CalendarUtil.monthIndex(2100, 11));
		// Outside the list, or a month outside 0..11, gives today's index.
		assertEquals(CalendarUtil.getTodayIndex(), CalendarUtil.monthIndex(2101, 0));
		assertEquals(CalendarUtil.getTodayIndex(), CalendarUtil.monthIndex(year, 12));
	}
}
