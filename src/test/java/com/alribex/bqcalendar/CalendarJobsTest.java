/*
 * Robolectric tests that build MainActivity under a chosen month style, drive it with timed
 * MotionEvent sequences and read back what MonthView drew. freshState empties the reminder store
 * and the calendar's static listeners and flags before each test. Reminders and holiday files are
 * written before the activity is built, so its first draw includes them. gesture, swipe, flip and
 * tap step the looper between events so animations and scrollers advance. cells rebuilds each
 * day's drawn texts and circles from the shadow canvas history, so the assertions compare short
 * lists of strings per day.
 */
package com.alribex.bqcalendar;

import static com.alribex.bqcalendar.TestHelpers.await;
import static com.alribex.bqcalendar.TestHelpers.awaitDefaultHeaders;
import static com.alribex.bqcalendar.TestHelpers.findShown;
import static com.alribex.bqcalendar.TestHelpers.freshRemindStore;
import static com.alribex.bqcalendar.TestHelpers.idle;
import static com.alribex.bqcalendar.TestHelpers.pageOf;
import static com.alribex.bqcalendar.TestHelpers.remind;
import static com.alribex.bqcalendar.TestHelpers.settle;
import static com.alribex.bqcalendar.TestHelpers.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alribex.bqcalendar.fragment.CalendarFragment.Style;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.CardMonthListScrollView;
import com.alribex.bqcalendar.view.FinalCardMonthListScrollView;
import com.alribex.bqcalendar.view.MonthView;
import com.alribex.bquick.BqActionBarItem;
import com.alribex.bquick.BqRemindManager;
import com.alribex.remind.DateSelectDialog;
import com.alribex.remind.DayRemindsActivity;
import com.alribex.remind.view.DatePicker;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * The calendar jobs as a person runs them on the started app: J2 browse months in each style, J3
 * pick a day, J5 jump to a date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarJobsTest {

	/**
	 * Read once per test instance; its fields serve as the expected year, month and day.
	 */
	private final Calendar today = Calendar.getInstance();

	@Before
	public void freshState() throws Exception {
		freshRemindStore();
		// Calendar screens that earlier tests left open must not hear this test's taps or flips.
		((List<?>) ReflectionHelpers.getStaticField(CalendarUtil.class, "listeners")).clear();
		CalendarUtil.clearAllFlags();
	}

	@Test
	public void j2EachStyleTurnsToTheNextMonthWithItsTextsMarksAndBackAndReturns() throws Exception {
		Calendar next = Calendar.getInstance();
		// Set to day 1 first, so DAY_OF_WEEK below is that of the month's first day.
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		int y = next.get(Calendar.YEAR), m = next.get(Calendar.MONTH);
		// Next month: a meeting on the 10th, a yearly birthday on the 12th, a lunar one on the 20th,
		// and the online holiday data's rest day on the 5th.
		BqRemindManager.getInstance().addRemind(remind(1, at(y, m, 10), "开会"));
		// Thirty years back, it is still marked on day 12 of month m as a type-2 reminder.
		BqRemindManager.getInstance().addRemind(remind(2, at(y - 30, m, 12), "生日"));
		BqRemindManager.getInstance().addRemind(remind(3, at(y, m, 20), "农历生日"));
		// The grid index of day 5 in the 42-cell sheet, Sunday first: the 1st sits at DAY_OF_WEEK
		// - 1, so a month starting on a Wednesday (4) puts day 5 at 3 + 4 = 7, the first cell of
		// row two.
		int fifth = next.get(Calendar.DAY_OF_WEEK) - 1 + 4;
		// Named from y * 100 + m with m zero-based, so month index 2 of year y gives y * 100 + 2.
		try (FileWriter out = new FileWriter(new File(SrlApplication.getInstance().getHolidayDir(), "holiday_" + (y * 100 + m) + ".srl"))) {
			// One line per grid cell: 休假 in the first field for day 5, and -- everywhere else.
			for (int i = 0; i < 42; i++) {
				out.write((i == fifth ? "休假" : "--") + "_--\n");
			}
		}
		// The rows the month needs, rounded up: the offset fifth - 4 plus the month's days, plus
		// 6, over 7; an offset of 3 and 30 days give 39 / 7 = 5.
		int rows = (fifth - 4 + next.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
		awaitDefaultHeaders();

		for (Style style : Style.values()) {
			// Set before the activity is built, so it is read during setup.
			SettingsPrefs.setCalendarMonthStyle(style);
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			// A second of looper time for the posts and animations of startup.
			idle(1000);
			View root = main.getWindow().getDecorView();
			// The card style pulls the next month down from above; the others push this one up.
			boolean card = style == Style.CARD;
			// The Y values are window pixels on the 360 by 640 dp xhdpi screen of the Config
			// qualifiers, which is 1280 px tall.
			swipe(root, card ? 300 : 1000, card ? 1100 : 300);
			assertMonth(style + " next", y, m, main.calendarFragment.getCurrentMonthItem());

			MonthView grid = (MonthView) findShown(root, v -> v instanceof MonthView && ((MonthView) v).getMonth() == m);
			// The grid is as tall as its rows, not a fixed six.
			assertEquals(rows * grid.getResources().getDimensionPixelSize(R.dimen.main_month_item_height), grid.getHeight());
			Map<Integer, List<String>> cells = cells(grid);
			assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH), cells.size());
			for (int day : cells.keySet()) {
				List<String> cell = cells.get(day);
				if (day == 5) {
					// The rest day's text takes the place of the lunar text.
					assertEquals(Arrays.asList("5", "休假"), cell);
				} else if (day == 12 || day == 20) {
					assertEquals(Arrays.asList("生日"), cell);
				} else {
					// The number over its lunar day, festival or solar term; the meeting adds a dot.
					assertEquals(style + " " + cell, day == 10 ? 4 : 2, cell.size());
					assertEquals(String.valueOf(day), cell.get(0));
					assertEquals(2, cell.get(1).length());
				}
			}

			View page = pageOf(grid);
			// Turning the page over shows its reminder side, which counts the three reminders
			// added for month m.
			flip(page);
			assertTrue(page.findViewById(R.id.reminds).isShown());
			assertEquals("本月还有 3 个提醒", ((TextView) page.findViewById(R.id.remind_tip)).getText().toString());

			if (style == Style.FINAL_CARD) {
				// The month's header, decoded on a worker thread.
				await(() -> ((ImageView) page.findViewById(R.id.month_bg)).getDrawable() != null);
				// Bound to the final card, the theme colour fades to the month's colour (20 steps 50 ms
				// apart on the fade thread, as the looper's clock goes on).
				int color = SettingsPrefs.getDayColor(y, m);
				View underHeader = main.findViewById(R.id.under_header);
				// Each check first lets 50 ms pass, so the fade's 20 ticks get about a second of
				// looper time.
				await(() -> {
					idle(50);
					return color == SettingsPrefs.getThemeColor() && color == ((ColorDrawable) underHeader.getBackground()).getColor();
				});
			}

			if (card) {
				// The strip at the bottom turns back a month.
				View strip = ((ViewGroup) main.findViewById(R.id.list)).getChildAt(3);
				int[] at = new int[2];
				strip.getLocationInWindow(at);
				// The start and end points are the same, so the gesture is a tap on the strip.
				gesture(root, at[0] + 10, at[1] + 10, at[0] + 10, at[1] + 10);
			} else {
				swipe(root, 300, 1000);
			}
			assertMonth(style + " back", today.get(Calendar.YEAR), today.get(Calendar.MONTH), main.calendarFragment.getCurrentMonthItem());
			// Torn down so the next style starts its own activity.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void j3TheFirstTapSelectsADayAndTellsTheWidgetsTheSecondOpensItsReminders() throws Exception {
		// 15 unless today is the 15th, then 16, so d never equals today and a tap on it changes
		// the selection.
		int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH), d = today.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15;
		BqRemindManager.getInstance().addRemind(remind(1, at(y, m, d), "看牙"));
		SettingsPrefs.setCalendarMonthStyle(Style.CARD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		MonthView grid = (MonthView) findShown(main.getWindow().getDecorView(), v -> v instanceof MonthView && ((MonthView) v).getMonth() == m);
		// Before any tap, today's cell carries the filled circle.
		assertTrue(cells(grid).get(today.get(Calendar.DAY_OF_MONTH)).contains("●"));

		tap(grid, d);
		Map<Integer, List<String>> cells = cells(grid);
		// After the first tap, d takes the filled circle and today is left with a ring.
		assertTrue(cells.get(d).toString(), cells.get(d).contains("●"));
		assertTrue(cells.get(today.get(Calendar.DAY_OF_MONTH)).contains("○"));
		Intent widgets = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "SrlAppwidgetReceiver.UpdateSelectedDay".equals(i.getAction())).findFirst().get();
		// The month in the broadcast is zero-based, the same m that Calendar gives.
		assertEquals(Arrays.asList(y, m, d), Arrays.asList(widgets.getIntExtra("Year", 0), widgets.getIntExtra("Month", 0), widgets.getIntExtra("Day", 0)));
		// The first tap opens nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		tap(grid, d);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DayRemindsActivity.class.getName(), open.getComponent().getClassName());
		// Lower-case keys here, with the same zero-based month.
		assertEquals(Arrays.asList(y, m, d), Arrays.asList(open.getIntExtra("year", 0), open.getIntExtra("month", 0), open.getIntExtra("day", 0)));
		// Built from the very intent that was started, as the system would build it.
		DayRemindsActivity day = Robolectric.buildActivity(DayRemindsActivity.class, open).setup().get();
		// Its worker thread queries the store and posts the lists.
		settle();
		// The day's screen lists its reminder (pending or fired, by the hour).
		ViewGroup pages = (ViewGroup) day.findViewById(R.id.reminds);
		List<String> titles = new ArrayList<>();
		// Titles are gathered from every page, since the hour decides which list holds the
		// reminder.
		for (int p = 0; p < pages.getChildCount(); p++) {
			titles.addAll(titles(pages.getChildAt(p)));
		}
		assertEquals(Arrays.asList("看牙"), titles);
	}

	@Test
	public void j5TheSearchItemJumpsToThePickedDateAndTheTitleBringsBackToday() {
		SettingsPrefs.setCalendarMonthStyle(Style.FLOW);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		View root = main.getWindow().getDecorView();
		// The search item is the third child of the row that holds the action bar items.
		View search = ((ViewGroup) findShown(root, v -> v instanceof BqActionBarItem.ItemView).getParent()).getChildAt(2);
		// While today is shown the dialog offers no "today".
		search.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DateSelectDialog);
		assertEquals(View.GONE, dialog.findViewById(R.id.today).getVisibility());

		// The picker takes a one-based month, so y.3.15 reaches the calendar as month index 2.
		int y = today.get(Calendar.YEAR) + 1;
		((DatePicker) dialog.findViewById(R.id.date_picker)).setDate(y + ".3.15");
		dialog.findViewById(R.id.ok).performClick();
		// Half a second of looper time for the jump.
		idle(500);
		assertMonth("picked", y, 2, main.calendarFragment.getCurrentMonthItem());
		MonthView grid = (MonthView) findShown(root, v -> v instanceof MonthView && ((MonthView) v).getYear() == y && ((MonthView) v).getMonth() == 2);
		// Day 15 of the picked month carries the filled circle because it is now the selected day.
		assertTrue(cells(grid).get(15).contains("●"));
		// Away from today, the title reads the back-to-today text, starting with a tab.
		TextView title = (TextView) findShown(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("\t回到今天"));

		search.performClick();
		// Away from today, the dialog offers its today button.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.today).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();

		((View) title.getParent()).performClick();
		// After the click on the title's parent, half a second lets the return to today finish.
		idle(500);
		assertMonth("today", today.get(Calendar.YEAR), today.get(Calendar.MONTH), main.calendarFragment.getCurrentMonthItem());
		assertTrue(title.getText().toString().startsWith("\t今天"));
		search.performClick();
		// Back on today, the button is hidden again.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.today).getVisibility());
	}

	/** While the card style turns back a month from its bottom strip, it already holds that month. */
	@Test
	public void j2TheCardStripHoldsThePreviousMonthWhileItTurns() {
		SettingsPrefs.setCalendarMonthStyle(Style.CARD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		((ViewGroup) main.findViewById(R.id.list)).getChildAt(3).performClick();
		// The click above ran with no idle after it, so the month must already be the previous one
		// when the click returns.
		Calendar previous = (Calendar) today.clone();
		previous.set(Calendar.DAY_OF_MONTH, 1);
		previous.add(Calendar.MONTH, -1);
		assertMonth("turning", previous.get(Calendar.YEAR), previous.get(Calendar.MONTH), main.calendarFragment.getCurrentMonthItem());
	}

	/** Below a header, both card lists lay their pages out inside themselves. */
	@Test
	public void j2TheCardListsLayTheirPagesOutInsideThemselvesBelowAHeader() {
		for (ViewGroup list : new ViewGroup[] {new CardMonthListScrollView(RuntimeEnvironment.getApplication()), new FinalCardMonthListScrollView(RuntimeEnvironment.getApplication())}) {
			list.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
			// Laid out 200 px down, as if below a header; child bounds are relative to the list,
			// so (0, 0, 720, 1000) means the layer fills it.
			list.layout(0, 200, 720, 1200);
			// The layer that holds the current month fills the list.
			View current = list.getChildAt(2);
			assertEquals(Arrays.asList(0, 0, 720, 1000), Arrays.asList(current.getLeft(), current.getTop(), current.getRight(), current.getBottom()));
		}
	}

	/** The date picked in the dialog reaches the date listener with a zero-based month, as the scrolls do. */
	@Test
	public void j5ThePickedDateReachesTheDateListenerWithAZeroBasedMonth() {
		SettingsPrefs.setCalendarMonthStyle(Style.CARD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		List<Integer> months = new ArrayList<>();
		// Records the month of every callback; the last one must be the picked month.
		main.calendarFragment.setDateListener((year, month, show) -> months.add(month));
		((ViewGroup) findShown(main.getWindow().getDecorView(), v -> v instanceof BqActionBarItem.ItemView).getParent()).getChildAt(2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).setDate((today.get(Calendar.YEAR) + 1) + ".3.15");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(Integer.valueOf(2), months.get(months.size() - 1));
	}

	/** A tap on the day's cell of a month grid. */
	private static void tap(MonthView grid, int day) {
		// The cell width is a seventh of the grid, and the cell height is the item-height
		// dimension that MonthView rows use.
		int cellW = grid.getWidth() / 7;
		int cellH = grid.getResources().getDimensionPixelSize(R.dimen.main_month_item_height);
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// Walks the 6 by 7 days array row by row: i / 7 is the row and i % 7 the column, so i = 9
		// is row 1, column 2.
		for (int i = 0; i < 42; i++) {
			DayItem item = grid.getDays()[i / 7][i % 7];
			if (item.shown && item.day == day) {
				// The centre of that cell in window coordinates, since the events go to the root
				// view.
				float x = at[0] + cellW * (i % 7) + cellW / 2f, y = at[1] + cellH * (i / 7) + cellH / 2f;
				long down = SystemClock.uptimeMillis();
				grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
				// 50 ms between DOWN and UP keeps it a short tap.
				idle(50);
				grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
				idle(100);
				// Only the first shown cell with that number is tapped; if none matches, nothing
				// is sent.
				return;
			}
		}
	}

	private static void assertMonth(String what, int year, int month, MonthItem shown) {
		// Year and month are joined into one string, so a failure prints both.
		assertEquals(what, year + "-" + month, shown.getYear() + "-" + shown.getMonth());
	}

	/** The texts and circles (● filled, ○ ring) drawn in each day's cell of a month grid, by day. */
	static Map<Integer, List<String>> cells(MonthView grid) {
		// Drawing into a bitmap canvas lets the shadow record every text and circle call.
		Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));
		grid.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		int cellW = grid.getWidth() / 7;
		int cellH = grid.getResources().getDimensionPixelSize(R.dimen.main_month_item_height);
		Map<Integer, List<String>> cells = new TreeMap<>();
		// One index runs over the texts first and then the circles: with 40 texts, i = 40 is
		// circle 0.
		for (int i = 0; i < drawn.getTextHistoryCount() + drawn.getCirclePaintHistoryCount(); i++) {
			boolean text = i < drawn.getTextHistoryCount();
			ShadowCanvas.TextHistoryEvent t = text ? drawn.getDrawnTextEvent(i) : null;
			ShadowCanvas.CirclePaintHistoryEvent c = text ? null : drawn.getDrawnCircle(i - drawn.getTextHistoryCount());
			// Row and column come from the draw position divided by the cell height and width; for
			// text that position is its baseline.
			DayItem day = grid.getDays()[(int) (text ? t.y : c.centerY) / cellH][(int) (text ? t.x : c.centerX) / cellW];
			if (text && t.text.isEmpty()) {
				continue; // the button's own empty label
			}
			// Grouped by day number in a TreeMap, so the keys come sorted; a FILL paint gives ●
			// and any other style gives ○.
			cells.computeIfAbsent(day.day, d -> new ArrayList<>()).add(text ? t.text : c.paint.getStyle() == Paint.Style.FILL ? "●" : "○");
		}
		return cells;
	}

	private static long at(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so the time is exactly 10:00 on that day.
		c.clear();
		c.set(year, month, day, 10, 0);
		return c.getTimeInMillis();
	}

	private static void swipe(View root, float fromY, float toY) {
		// Vertical, along the root's centre line.
		gesture(root, root.getWidth() / 2f, fromY, root.getWidth() / 2f, toY);
	}

	/** A drag across the page from its right edge to its left, which turns it over. */
	private static void flip(View page) {
		Rect shown = new Rect();
		page.getGlobalVisibleRect(shown);
		// 10 px inside each edge, so both ends stay on the page.
		gesture(page.getRootView(), shown.right - 10, shown.centerY(), shown.left + 10, shown.centerY());
	}

	/** A finger from one point to another in ten moves, then still, then up; drawing drives the scrollers. */
	static void gesture(View root, float fromX, float fromY, float toX, float toY) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// A finger puts the window in touch mode, as the system's input stage does.
		root.getViewRootImpl().touchModeChanged(true);
		idle(1);
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			idle(30);
			// Move i puts the finger i tenths of the way: from y 1000 to 300 that is 930, 860 and
			// so on, down to 300.
			root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
			root.draw(canvas);
		}
		idle(300);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		// 60 draws 20 ms apart give the scrollers 1.2 s of looper time to settle after UP.
		for (int i = 0; i < 60; i++) {
			idle(20);
			root.draw(canvas);
		}
	}
}
