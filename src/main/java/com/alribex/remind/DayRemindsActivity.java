/*
 * Shows the reminds that fall on one day, given by the year, month and day intent extras, with
 * today as the default. queryReminds loads the month's reminds and maps each kind to a concrete
 * time in that day's year. It keeps only the reminds whose time lies inside the day's
 * midnight-to-midnight window. Notes go to the notes group, and other kinds split into pending or
 * fired by comparing that time with now. The date fields are also read by the add button's
 * listener when it opens a new-remind dialog.
 */
package com.alribex.remind;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.MonthDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class DayRemindsActivity extends RemindsActivity {
	
	/**
	 * Month is zero-based as in Calendar, so these values pass straight to Calendar.set and to the
	 * new-remind dialog.
	 */
	int year;
	int month;
	int day;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Today's date supplies the defaults when the intent carries no date extras.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		year = this.getIntent().getIntExtra("year", calendar.get(Calendar.YEAR));
		month = this.getIntent().getIntExtra("month", calendar.get(Calendar.MONTH));
		day = this.getIntent().getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
		
		String monthText, dayText;
		
		// A fresh calendar at midnight of the chosen date gives the day of week and the month-day
		// text for the title.
		calendar = Calendar.getInstance();
		calendar.set(year, month, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		MonthDay monthDay = new MonthDay(calendar.getTime());
		monthText = monthDay.getMonthText();
		dayText = monthDay.getDayText();
		
		// DAY_OF_WEEK runs 1 to 7 starting from Sunday, so subtracting one gives the 0-based index
		// getWeekName takes; the whole title is parsed as HTML.
		actionBar.setTitle(Html.fromHtml(CalendarHelper.formatDate(year, month, day) + "\t\t" + CalendarHelper.getWeekName(calendar.get(Calendar.DAY_OF_WEEK) - 1) + "\t\t" + monthText + this.getString(R.string.month_label) + dayText));
		
		this.requestReload();
		
	}
	
	@Override
	protected View.OnClickListener createAddClickListener() {
		return new DayAddClickListener(this);
	}
	
	@Override
	protected  RemindGroups queryReminds() {
		
		// The window is half-open, from midnight of the day up to but not including midnight of
		// the next day. Adding one DATE rolls across month and year ends, so day 31 of month 11
		// ends at day 1 of month 0 in the next year.
		long dayStart, dayEnd;
		Calendar calendar = Calendar.getInstance();
		
		calendar.set(year, month, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		dayStart = calendar.getTime().getTime();
		
		calendar.add(Calendar.DATE, 1);
		
		dayEnd = calendar.getTime().getTime();
		
		LinkedList<Remind> pendingReminds = new LinkedList<Remind>();
		LinkedList<Remind> firedReminds = new LinkedList<Remind>();
		LinkedList<Remind> notes = new LinkedList<Remind>();
		
		List<Remind> reminds = new ArrayList<Remind>();
		reminds.addAll(BqRemindManager.getInstance().loadMonthReminds(year, month));
		reminds.addAll(BqRemindManager.getInstance().loadMonthAllReminds(year, month));
		
		BqRemindManager.sortReminds(year, reminds);
		
		for (Remind remind : reminds) {
			// Stays 0 for unknown kinds and for type 3 reminds with no matching day, which puts
			// them before dayStart for any shown date after 1970, so they are dropped.
			long remindTime = 0;
			switch (remind.type) {
			case 0:
			case 1:
				remindTime = remind.getTime();
				break;
			case 2:
				// same date, moved into the shown year
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(remind.getTime());
				// Only the year changes, so month, day and clock time stay. A day that does not
				// exist in the shown year, such as the 29th of month 1, is rolled forward into the
				// next month by the lenient Calendar.
				cal.set(Calendar.YEAR, year);
				remindTime = cal.getTimeInMillis();
				break;
			case 3:
				// search around the month for the day whose month-day text matches the remind
				Calendar monthCalendar = Calendar.getInstance();
				monthCalendar.setTimeInMillis(remind.getTime());
				monthCalendar.set(Calendar.YEAR, year);
				// Starting 20 days before the first of the month and stepping through 70 days
				// covers the whole month plus margins on both sides. The remind's clock time is
				// kept, so a match yields that time on the found day.
				monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
				monthCalendar.add(Calendar.DATE, -20);
				boolean hasDate = false;
				for (int i = 0; i < 70; i ++) {
					MonthDay md = new MonthDay(monthCalendar.getTimeInMillis());
					if ((md.getMonthText() + "-" + md.getDayText()).equals(remind.getDateText())) {
						hasDate = true;
						break;
					}
					monthCalendar.add(Calendar.DATE, 1);
				}
				if (hasDate) {
					remindTime = monthCalendar.getTimeInMillis();
				}
				break;
			default:
				break;
			}
			
			// The computed time, not the stored one, decides both whether a remind belongs to this
			// day and whether it has fired; a yearly remind is compared with now using its moved
			// time.
			if (remindTime >= dayStart && remindTime < dayEnd) {
				switch (remind.type) {
				case 0:
					notes.add(remind);
					break;
				default:
					if (remindTime > System.currentTimeMillis()) {
						pendingReminds.add(remind);
					} else {
						firedReminds.add(remind);
					}
					break;
				}
			}
			
		}
		
		RemindGroups groups = new RemindGroups();
		
		groups.year = year;
		groups.pendingReminds = pendingReminds;
		groups.firedReminds = firedReminds;
		groups.notes = notes;
		
		return groups;
		
	}
	
}
