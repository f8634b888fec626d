/*
 * Robolectric tests that create each home-screen widget through the shadow AppWidgetManager, read
 * the texts of its views and click views to see which activity starts. freshStart resets the
 * reminder store and the selected day before every test. The fields fix today's year, month and
 * day once per test instance, so the expectations match what the widgets computed. Reminders are
 * added before a widget is created, and the second test creates mini and clock again after adding
 * more. The host does not fill collection views, so fillGrid runs each RemoteViews service's
 * factory into the widget's GridView, and cell and tap find day cells by their visible number.
 */
package com.alribex.bqcalendar;

import static com.alribex.bqcalendar.TestHelpers.await;
import static com.alribex.bqcalendar.TestHelpers.awaitDefaultHeaders;
import static com.alribex.bqcalendar.TestHelpers.bitmap;
import static com.alribex.bqcalendar.TestHelpers.freshRemindStore;
import static com.alribex.bqcalendar.TestHelpers.idle;
import static com.alribex.bqcalendar.TestHelpers.remind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.MonthDay;
import com.alribex.remind.AllRemindsActivity;
import com.alribex.remind.AppWidgetNewNoteActivity;
import com.alribex.remind.DayRemindsActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * J17: the five home-screen widgets, with Robolectric's app widget manager as the launcher. The
 * month grids are filled from their RemoteViews services' factories, as a launcher fills them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWidgetsTest {

	/**
	 * Indexed from Sunday at 0, so Calendar.DAY_OF_WEEK minus one (SUNDAY is 1) picks the label
	 * the micro widget shows.
	 */
	private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * createWidget makes a widget id and renders its receiver's views in the host; getViewFor
	 * returns those views for reading and clicking.
	 */
	private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Read once per test instance; month is zero-based as Calendar gives it, hence the month + 1
	 * wherever a widget shows the month number.
	 */
	private final Calendar now = Calendar.getInstance();
	private final int year = now.get(Calendar.YEAR);
	private final int month = now.get(Calendar.MONTH);
	private final int today = now.get(Calendar.DAY_OF_MONTH);

	@Before
	public void freshStart() {
		// The reminder store and the selected day outlive a test; each starts as a fresh process.
		freshRemindStore();
		CalendarUtil.setSelected(year, month, today);
	}

	@Test
	public void eachWidgetIsFilledAndItsTapsGoWhereTheyShould() throws Exception {
		// A third of the way from now to 23:59, so the reminder is still to come today and the
		// mini and clock widgets show its title.
		BqRemindManager.getInstance().addRemind(remind(1, laterToday(1), "开会"));

		int micro = host.createWidget(SrlMicroAppwidgetReceiver.class, R.layout.view_micro_appwidget);
		assertEquals(String.valueOf(today), text(micro, R.id.day));
		assertEquals(WEEK[now.get(Calendar.DAY_OF_WEEK) - 1] + " . " + new MonthDay(now.getTime()).getDayText(), text(micro, R.id.lunar));
		assertTap(micro, R.id.bg, MainActivity.class);

		int mini = host.createWidget(SrlMiniAppwidgetReceiver.class, R.layout.view_mini_appwidget);
		assertEquals("开会", text(mini, R.id.title));
		assertTap(mini, R.id.open, MainActivity.class);
		assertTap(mini, R.id.add, AppWidgetNewNoteActivity.class);

		int clock = host.createWidget(SrlClockAppwidgetReceiver.class, R.layout.view_clock_appwidget);
		// Only the start is fixed (month + 1, 月, day, 日); the rest of the line is not checked.
		assertTrue(text(clock, R.id.date).startsWith((month + 1) + "月" + today + "日"));
		assertEquals("开会", text(clock, R.id.title));
		assertTap(clock, R.id.add, AppWidgetNewNoteActivity.class);
		assertTap(clock, R.id.list, AllRemindsActivity.class);
		// The clock keeps time through SrlAppwidgetService, which turns each minute into UPDATE_REMIND.
		new SrlClockAppwidgetReceiver().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {clock}));
		// The update broadcast makes the receiver start SrlAppwidgetService; Robolectric only
		// records started services, so the test creates the service from that intent itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SrlAppwidgetService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(SrlAppwidgetService.class, service).create();
		// Cleared so the search below sees only broadcasts sent after the tick.
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		Intent relayed = shadowOf(app).getBroadcastIntents().stream()
				.filter(sent -> "com.alribex.bqcalendar.UPDATE_REMIND".equals(sent.getAction())).findFirst().orElse(null);
		assertNotNull(relayed);
		assertTrue(shadowOf(app).hasReceiverForIntent(relayed));

		int middle = host.createWidget(SrlMiddleAppwidgetReceiver.class, R.layout.view_middle_appwidget);
		// The month number is one-based here, and week0 holds Sunday.
		assertEquals(String.valueOf(month + 1), text(middle, R.id.title));
		assertEquals("日", text(middle, R.id.week0));
		GridView grid = fillGrid(middle, SrlMiddleAppwidgetService.class);
		View todayCell = cell(grid, today);
		assertEquals(View.VISIBLE, todayCell.findViewById(R.id.reminds).getVisibility());
		// Every month has days 1 and 2, so other always exists and differs from today: it is 2
		// when today is the 1st, and 1 otherwise.
		int other = today == 1 ? 2 : 1;
		assertEquals(View.INVISIBLE, cell(grid, other).findViewById(R.id.reminds).getVisibility());

		// A first tap selects the day, the grid follows; a second tap opens it.
		tap(grid, other);
		// Filled again because the cells bound before the tap still show the old selection.
		grid = fillGrid(middle, SrlMiddleAppwidgetService.class);
		int selectedColor = app.getResources().getColor(R.color.main_month_item_text_selected_color);
		assertEquals(selectedColor, ((TextView) cell(grid, other).findViewById(R.id.day)).getCurrentTextColor());
		// Today's number must lose the selected colour once another day is picked, while its
		// selector view still holds an image.
		assertTrue(selectedColor != ((TextView) cell(grid, today).findViewById(R.id.day)).getCurrentTextColor());
		assertNotNull(bitmap(cell(grid, today).findViewById(R.id.selector)));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		tap(grid, other);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(DayRemindsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(other, opened.getIntExtra("day", 0));
		// The defaults 0 and -1 make a missing extra fail; month needs -1 because January is 0.
		assertEquals(month, opened.getIntExtra("month", -1));

		// The large one shows the month, its header image and, on its button, the header screen.
		awaitDefaultHeaders();
		int large = host.createWidget(SrlLargeAppwidgetReceiver.class, R.layout.view_large_appwidget);
		// The header is set asynchronously, so this polls until bg holds a bitmap.
		await(() -> bitmap(host.getViewFor(large).findViewById(R.id.bg)) != null);
		assertEquals(String.valueOf(year), text(large, R.id.sub_title));
		assertEquals(String.valueOf(month + 1), text(large, R.id.title));
		assertEquals(View.VISIBLE, cell(fillGrid(large, SrlLargeAppwidgetService.class), today).findViewById(R.id.reminds).getVisibility());
		Intent help = assertTap(large, R.id.help, SrlHandlerActivity.class);
		// These extras use capitalised keys, and Month is one-based here, unlike the zero-based
		// month DayRemindsActivity received above.
		assertEquals(1, help.getIntExtra("Type", 0));
		assertEquals(year, help.getIntExtra("Year", 0));
		assertEquals(month + 1, help.getIntExtra("Month", 0));
	}

	/**
	 * Mini and clock show the earliest reminder still to come today, whichever list holds it, and
	 * the date when none is left; the grid marks a reminder on the cell of its day this year.
	 */
	@Test
	public void nextReminderTodayAndTheGridsReminderDays() throws Exception {
		BqRemindManager reminds = BqRemindManager.getInstance();
		// One minute past and one day ahead: neither is still to come today, so both widgets show
		// the no-reminder text.
		reminds.addRemind(remind(1, now.getTimeInMillis() - 60000, "已过"));
		reminds.addRemind(remind(1, now.getTimeInMillis() + 24 * 3600000L, "明天"));
		int mini = host.createWidget(SrlMiniAppwidgetReceiver.class, R.layout.view_mini_appwidget);
		int clock = host.createWidget(SrlClockAppwidgetReceiver.class, R.layout.view_clock_appwidget);
		assertEquals("今天没有提醒", text(mini, R.id.title));
		MonthDay lunar = new MonthDay(now.getTime());
		// With none left, the mini widget's time line starts with year.month.day using a one-based
		// month, and ends with the lunar month and day in parentheses.
		assertTrue(text(mini, R.id.time).startsWith(year + "." + (month + 1) + "." + today + " "));
		assertTrue(text(mini, R.id.time).endsWith("(" + lunar.getMonthText() + "月" + lunar.getDayText() + ")"));
		assertEquals("今天没有提醒", text(clock, R.id.no_tip));
		// The clock hides its reminder row entirely: GONE, not INVISIBLE.
		assertEquals(View.GONE, host.getViewFor(clock).findViewById(R.id.remind).getVisibility());

		// A birthday (kept in its own list, read after the month's reminders) comes first when earlier.
		reminds.addRemind(remind(1, laterToday(2), "开会"));
		// Cloned so now stays untouched; the birthday is laterToday(1) moved 28 years back, which
		// as a type-2 reminder still counts today and comes before the meeting at laterToday(2).
		Calendar birthday = (Calendar) now.clone();
		birthday.setTimeInMillis(laterToday(1));
		birthday.add(Calendar.YEAR, -28);
		reminds.addRemind(remind(2, birthday.getTimeInMillis(), "生日"));
		// Created again so the new reminders are read.
		mini = host.createWidget(SrlMiniAppwidgetReceiver.class, R.layout.view_mini_appwidget);
		clock = host.createWidget(SrlClockAppwidgetReceiver.class, R.layout.view_clock_appwidget);
		assertEquals("生日", text(mini, R.id.title));
		assertEquals("生日", text(clock, R.id.title));

		// Another day's birthday from an earlier year is marked on that day of this month only.
		int other = today < 15 ? 20 : 5;
		// Only the day changes; the year and time stay those of the birthday above.
		birthday.set(Calendar.DAY_OF_MONTH, other);
		reminds.addRemind(remind(2, birthday.getTimeInMillis(), "纪念日"));
		awaitDefaultHeaders();
		int large = host.createWidget(SrlLargeAppwidgetReceiver.class, R.layout.view_large_appwidget);
		// Its header is decoded on a worker thread, which ends before the test does.
		await(() -> bitmap(host.getViewFor(large).findViewById(R.id.bg)) != null);
		GridView grid = fillGrid(large, SrlLargeAppwidgetService.class);
		assertEquals(View.VISIBLE, cell(grid, other).findViewById(R.id.reminds).getVisibility());
		assertEquals(View.INVISIBLE, cell(grid, other + 1).findViewById(R.id.reminds).getVisibility());
		assertEquals(View.INVISIBLE, cell(grid, other - 1).findViewById(R.id.reminds).getVisibility());
		assertEquals(View.VISIBLE, cell(grid, today).findViewById(R.id.reminds).getVisibility());
	}

	/**
	 * Returns now plus third thirds of the gap up to 23:59 today, keeping now's seconds: at 14:59
	 * a third of 1 gives 17:59 and a third of 2 gives 20:59.
	 */
	private long laterToday(int third) {
		Calendar end = (Calendar) now.clone();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		return now.getTimeInMillis() + third * (end.getTimeInMillis() - now.getTimeInMillis()) / 3;
	}

	private String text(int widget, int id) {
		return ((TextView) host.getViewFor(widget).findViewById(id)).getText().toString();
	}

	/**
	 * Clicking fires the view's pending intent and idle lets it run; getNextStartedActivity takes
	 * the intent off the queue, and it is returned so callers can check its extras.
	 */
	private Intent assertTap(int widget, int id, Class<?> screen) {
		host.getViewFor(widget).findViewById(id).performClick();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The widget's grid, filled by the factory of its RemoteViews service as a launcher does. */
	private GridView fillGrid(int widget, Class<? extends RemoteViewsService> service) {
		// onCreate and then onDataSetChanged, the order a launcher uses, must run before getCount
		// and getViewAt read the data.
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service).onGetViewFactory(new Intent());
		factory.onCreate();
		factory.onDataSetChanged();
		GridView grid = host.getViewFor(widget).findViewById(R.id.items);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return factory.getCount();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return factory.getItemId(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				RemoteViews cell = factory.getViewAt(position);
				// As the launcher's adapter marks a collection's items, so their fill-in clicks work.
				cell.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return cell.apply(app, parent);
			}
		});
		// A 2000 px tall layout gives every row room, so a child view exists for each cell that
		// cell() may look for.
		grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 700, 2000);
		return grid;
	}

	/**
	 * Only cells whose bg view is visible count, so a cell with a hidden bg and the same number is
	 * passed over; the first match wins, and no match fails the test.
	 */
	private static View cell(GridView grid, int day) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (cell.findViewById(R.id.bg).getVisibility() == View.VISIBLE
					&& String.valueOf(day).equals(((TextView) cell.findViewById(R.id.day)).getText().toString())) {
				return cell;
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	private void tap(GridView grid, int day) {
		View cell = cell(grid, day);
		// The child index stands in for the position, which holds while the first row stays at the
		// top as the tall layout keeps it; idle then lets the click's intent run.
		grid.performItemClick(cell, grid.indexOfChild(cell), grid.indexOfChild(cell));
		idle();
	}
}
