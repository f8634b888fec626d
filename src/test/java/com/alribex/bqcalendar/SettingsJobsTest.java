/*
 * Drives the settings screen as a person would under Robolectric: each test starts the main
 * screen, taps its settings item to open SettingActivity, works a settings control, then checks
 * SettingsPrefs along with what the main screen, the home-screen widget, dialogs, files and toasts
 * show. openSettings sets the main field, and calendar(), shownMonth(), dayTexts(), allDays() and
 * actionBarColor(main) all read it, so they work only after it has run. click runs the main looper
 * for half a second after each tap so that posted redraws land before the assertions. The reminder
 * store is static and is reset around every test. SystemSounds answers the media authority with an
 * in-memory audio table for the sound test.
 */
package com.alribex.bqcalendar;

import static com.alribex.bqcalendar.TestHelpers.await;
import static com.alribex.bqcalendar.TestHelpers.findShown;
import static com.alribex.bqcalendar.TestHelpers.freshRemindStore;
import static com.alribex.bqcalendar.TestHelpers.idle;
import static com.alribex.bqcalendar.TestHelpers.pageOf;
import static com.alribex.bqcalendar.TestHelpers.remind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alribex.bqcalendar.fragment.CalendarFragment;
import com.alribex.bqcalendar.fragment.CardCalendarFragment;
import com.alribex.bqcalendar.fragment.FinalCardCalendarFragment;
import com.alribex.bqcalendar.fragment.FlowCalendarFragment;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.DayItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.ActionBarColorSelectItemView;
import com.alribex.bqcalendar.view.MonthView;
import com.alribex.bquick.BqActionBar;
import com.alribex.bquick.BqActionBarItem;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.ColorPickerDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openintents.ColorCircle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The settings jobs as a person runs them from the main screen's settings item: J9 look, J10
 * sound, J11 backup and restore, J16 help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

	/**
	 * The Robolectric application, used for shared preferences, the widget manager and package
	 * info.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the instance is built; JUnit builds one instance per test, so each test checks
	 * against the month it started in.
	 */
	private final Calendar now = Calendar.getInstance();
	/**
	 * Null until openSettings or theColourPickedBeforeBindingIsKeptAroundIt starts the main
	 * screen.
	 */
	private MainActivity main;

	/**
	 * Running both before and after means a test neither inherits reminders from the one before
	 * nor leaves its own behind.
	 */
	@Before
	@After
	public void freshStore() {
		// The reminder store is static: each test starts on its own files.
		freshRemindStore();
	}

	@Test
	public void j9EachLookSettingIsKeptAndRedrawsTheCalendarTheActionBarAndTheWidgets() throws Exception {
		// A holiday text of the holiday-first kind for every day of this month.
		try (FileWriter out = new FileWriter(new File(SrlApplication.getInstance().getHolidayDir(),
				"holiday_" + (now.get(Calendar.YEAR) * 100 + now.get(Calendar.MONTH)) + ".srl"))) {
			// 42 lines cover six rows of seven days, which is every cell a month grid can show.
			for (int i = 0; i < 42; i++) {
				out.write("国庆 国庆\n");
			}
		}
		// The widget is created before settings open so that the redraws a setting triggers reach
		// it.
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		int widget = host.createWidget(SrlMiddleAppwidgetReceiver.class, R.layout.view_middle_appwidget);
		SettingActivity settings = openSettings();
		// The groups in the step chain's order.
		int[] groups = {R.id.month_style_flow_switch, R.id.week_style_sunday_switch, R.id.color_item_1,
				R.id.action_backup, R.id.action_sound, R.id.action_feedback, R.id.action_check_update};
		// Each child of the container must hold its group's control at the same index, so both the
		// order and the count of groups are checked.
		ViewGroup container = (ViewGroup) settings.findViewById(R.id.container);
		assertEquals(groups.length, container.getChildCount());
		for (int i = 0; i < groups.length; i++) {
			assertNotNull(container.getChildAt(i).findViewById(groups[i]));
		}

		// The text written above is shown while the holiday-first style is on, and it goes away
		// once the click turns that style off.
		assertTrue(dayTexts().contains("国庆"));
		click(settings, R.id.holiday_first_action);
		assertFalse(SettingsPrefs.getHolidayFirstStyle());
		assertFalse(dayTexts().contains("国庆"));

		// allDays looks only at shown cells, so days of neighbouring months in the grid do not
		// count.
		assertTrue(allDays(d -> d.weekend));
		click(settings, R.id.style_button1);
		assertEquals(-1, SettingsPrefs.getCalendarShowStyle());
		assertTrue(allDays(d -> !d.weekend));

		click(settings, R.id.week_style_monday_switch);
		assertEquals(258, SettingsPrefs.getWeekShowStyle());
		// The grid's first cell (the first row and column) must fall on a Monday once the week
		// starts on Monday; the widget's first title column changes with it.
		DayItem first = shownMonth().getDays()[0][0];
		Calendar firstDay = Calendar.getInstance();
		firstDay.set(first.year, first.month, first.day);
		assertEquals(Calendar.MONDAY, firstDay.get(Calendar.DAY_OF_WEEK));
		assertEquals("一", widgetText(host, widget, R.id.week0).getText().toString());

		click(settings, R.id.month_style_flow_switch);
		assertEquals(CalendarFragment.Style.FLOW, SettingsPrefs.getCalendarMonthStyle());
		assertTrue(calendar() instanceof FlowCalendarFragment);
		// The flow style gives the main bar a fixed colour of its own, not the picked one.
		assertEquals(0xffdf5948, actionBarColor(main));
		click(settings, R.id.month_style_card_switch);
		assertEquals(CalendarFragment.Style.CARD, SettingsPrefs.getCalendarMonthStyle());
		assertTrue(calendar() instanceof CardCalendarFragment);

		// A preset colour: kept, and on the main screen's bar, its calendar and the widget's weekend titles.
		ActionBarColorSelectItemView preset = (ActionBarColorSelectItemView) settings.findViewById(R.id.color_item_1);
		preset.performClick();
		// performClick alone does not run what the click posts, so the looper runs before the
		// colour is read.
		idle();
		assertEquals(preset.getColor(), SettingsPrefs.getThemeColor());
		assertTrue(preset.isSelected());
		assertEquals(preset.getColor(), actionBarColor(main));
		// The calendar fragment's root view is painted in the theme colour as well.
		assertEquals(preset.getColor(), ((ColorDrawable) calendar().getView().findViewById(R.id.root).getBackground()).getColor());
		// week6 is the widget's last weekday title, one of the weekend titles that take the theme
		// colour.
		assertEquals(preset.getColor(), widgetText(host, widget, R.id.week6).getCurrentTextColor());

		// The custom colour: a touch on the picker's ring at three o'clock is red, the centre picks it.
		click(settings, R.id.custom_color);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		ColorCircle circle = (ColorCircle) findShown(picker.getWindow().getDecorView(), v -> v instanceof ColorCircle);
		// x is two pixels in from the right edge at half the height, which lands on the ring at
		// three o'clock; the second touch, at the exact centre, confirms the pick.
		touch(circle, circle.getWidth() - 2, circle.getHeight() / 2f);
		touch(circle, circle.getWidth() / 2f, circle.getHeight() / 2f);
		idle();
		assertFalse(picker.isShowing());
		assertEquals(0xFFFF0000, SettingsPrefs.getCustomColor());
		assertEquals(0xFFFF0000, SettingsPrefs.getThemeColor());
		assertTrue(settings.findViewById(R.id.color_item_custom).isSelected());
		assertEquals(0xFFFF0000, actionBarColor(main));

		// The final card, its colour bound to the month shown, then unbound: the picked one is back.
		int monthColor = SettingsPrefs.getDayColor(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
		click(settings, R.id.month_style_final_card_switch);
		assertEquals(CalendarFragment.Style.FINAL_CARD, SettingsPrefs.getCalendarMonthStyle());
		assertTrue(calendar() instanceof FinalCardCalendarFragment);
		assertEquals(monthColor, SettingsPrefs.getThemeColor());
		assertEquals(monthColor, actionBarColor(main));
		// While the colour is bound, the theme colour row is hidden; unbinding shows it again and
		// brings back the custom colour picked above.
		assertEquals(View.GONE, settings.findViewById(R.id.theme_color_root).getVisibility());
		click(settings, R.id.bind_theme_color_action);
		assertFalse(SettingsPrefs.isBindThemeColorToFindCard());
		assertEquals(0xFFFF0000, SettingsPrefs.getThemeColor());
		assertEquals(0xFFFF0000, actionBarColor(main));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.theme_color_root).getVisibility());
	}

	@Test
	public void j10TheSoundRowListsTheSystemsSoundsPlaysTheOneTappedAndKeepsIt() throws Exception {
		// The platform's media store, holding a song, an alarm and a notification sound.
		Robolectric.setupContentProvider(SystemSounds.class, "media");
		String ding = "/system/media/audio/notifications/Ding.ogg";
		// ShadowMediaPlayer can only prepare a data source it has media info for; this one lasts
		// 1000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(ding)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records every player the app creates, so the test can check how many there are and what
		// state each is in.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		SettingActivity settings = openSettings();
		Button row = (Button) settings.findViewById(R.id.action_sound);
		assertEquals("默认铃声", row.getText().toString());

		row.performClick();
		SoundPickerDialog dialog = (SoundPickerDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.content);
		// The list fills on a worker thread and only becomes visible once it is loaded, so the
		// test waits on that.
		await(() -> list.getVisibility() == View.VISIBLE);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((SoundItem) list.getAdapter().getItem(i)).title);
		}
		// The song is missing because its row is neither an alarm nor a notification; the default
		// entry comes first and is preselected.
		assertEquals(Arrays.asList("默认铃声", "Alarm Beep", "Ding"), titles);
		assertTrue(((SoundItem) list.getAdapter().getItem(0)).selected);

		// Position 2 is Ding; tapping it must create exactly one player and start it on Ding's
		// path.
		list.performItemClick(null, 2, 2);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(app, Uri.parse(ding)), players.get(0).getDataSource());
		dialog.findViewById(R.id.ok).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// OK closes the dialog and releases the player, which moves it to END, and the row takes
		// the picked title.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals("Ding", row.getText().toString());
		// Kept: the reminder notification plays it, and the row shows it when settings open again.
		assertEquals(ding, CalendarHelper.getNotificationSoundUrl());
		// A second settings screen, built from the next intent main started, must read the kept
		// sound back.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Ding", ((Button) again.findViewById(R.id.action_sound)).getText().toString());
	}

	@Test
	public void j11BackupWritesTheRemindersToAFileAndRestoreBringsThemBackToTheCalendar() throws Exception {
		// The last day of this month at 23:59 keeps the reminder inside the month the calendar
		// shows.
		Calendar last = Calendar.getInstance();
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		last.set(Calendar.HOUR_OF_DAY, 23);
		last.set(Calendar.MINUTE, 59);
		Remind rent = remind(1, last.getTimeInMillis(), "交房租");
		BqRemindManager.getInstance().addRemind(rent);

		SettingActivity settings = openSettings();
		click(settings, R.id.action_backup);
		// The backup thread's answer replaces the progress dialog (an alert dialog too).
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Backups go to external storage with the .baup suffix; exactly one file must exist.
		File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".baup"));
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath());
		assertEquals(1, lines.size());
		// The single line starts with the type, an underscore, the time in milliseconds and a
		// further underscore.
		assertTrue(lines.get(0).startsWith("1_" + rent.time + "_"));
		String said = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The answer dialog's message ends with the backup file's full path.
		assertTrue(said, said.endsWith(files[0].getAbsolutePath()));

		// On a phone that has lost it, restore reads the picked file.
		BqRemindManager.getInstance().removeRemind(rent);
		settings = openSettings();
		TextView tip = (TextView) pageOf(shownMonth()).findViewById(R.id.remind_tip);
		assertEquals(View.GONE, tip.getVisibility());
		click(settings, R.id.action_restore);
		// The restore button starts a chooser for result; the GET_CONTENT intent it wraps sits in
		// EXTRA_INTENT.
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		Intent getContent = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		// Handing the backup file's Uri back as the picked result starts the restore.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(files[0])));
		// The restore runs off the main thread and ends with a toast, so the test waits for the
		// toast.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已恢复1条提醒", ShadowToast.getTextOfLatestToast());
		assertEquals("交房租", BqRemindManager.getInstance().loadAllReminds().get(0).title);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// The tip on the month page reappears and carries the count, written with a space on each
		// side.
		assertTrue(tip.getText().toString(), tip.getText().toString().contains(" 1 "));
	}

	@Test
	public void j11ARestorePickThatNoProviderAnswersLeavesSettingsOpen() {
		SettingActivity settings = openSettings();
		click(settings, R.id.action_restore);
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		// No provider is registered for this content authority, so reading the pick fails; the
		// settings screen must stay open.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/7")));
		assertFalse(settings.isFinishing());
	}

	@Test
	public void j16TheHelpItemShowsTheHelpAndVersionAndSevenTapsOnTheVersionShowTheChannel() throws Exception {
		SettingActivity settings = openSettings();
		// In settings, the first shown action bar item opens the help screen.
		findShown(settings.getWindow().getDecorView(), v -> v instanceof BqActionBarItem.ItemView).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), open.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, open).setup().get();
		String help = ((TextView) guide.findViewById(R.id.guide_help)).getText().toString();
		assertTrue(help, help.startsWith(guide.getString(R.string.guide_help_0))
				&& help.endsWith(guide.getString(R.string.guide_help_b)));
		TextView version = (TextView) guide.findViewById(R.id.guide_version);
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, version.getText().toString());
		// Six taps on the version leave no toast; the seventh shows the channel name.
		for (int i = 0; i < 6; i++) {
			version.performClick();
		}
		assertEquals(null, ShadowToast.getLatestToast());
		version.performClick();
		assertEquals("official", ShadowToast.getTextOfLatestToast());
	}

	/** A month's colour: the custom one of that year and month, else the online one of the month, else the built-in one. */
	@Test
	public void aMonthsColourIsTheCustomOneThenTheOnlineOneThenTheBuiltInOne() {
		// With nothing stored, March 2016 gets the built-in colour.
		assertEquals(0xff90c355, SettingsPrefs.getDayColor(2016, Calendar.MARCH));
		// The key's 2 is Calendar.MARCH, which is zero-based, and it carries no year, so it
		// applies to March of every year.
		app.getSharedPreferences("CloudThemeColor", 0).edit().putString("CloudThemeColor_2", "#123456").commit();
		assertEquals(0xff123456, SettingsPrefs.getDayColor(2016, Calendar.MARCH));
		// The custom key carries both year and month (2016_2), so it outranks the online colour
		// only in March 2016.
		app.getSharedPreferences("CustomCloudThemeColor", 0).edit().putInt("CustomCloudThemeColor_2016_2", 0xff654321).commit();
		assertEquals(0xff654321, SettingsPrefs.getDayColor(2016, Calendar.MARCH));
		// March 2017 has no custom colour and falls back to the online month colour; April has
		// neither, so it keeps its built-in one.
		assertEquals(0xff123456, SettingsPrefs.getDayColor(2017, Calendar.MARCH));
		assertEquals(0xff39b279, SettingsPrefs.getDayColor(2016, Calendar.APRIL));
	}

	/** An online colour stored for a year and month is that month's colour, before the online one of the month. */
	@Test
	public void anOnlineColourOfAYearAndMonthIsTaken() {
		// Both the month-only and the year-and-month online keys are set; 2016 takes the specific
		// one, and 2017 falls back to the month one.
		app.getSharedPreferences("CloudThemeColor", 0).edit().putString("CloudThemeColor_2", "#123456").putString("CloudThemeColor_2016_2", "#abcdef").commit();
		assertEquals(0xffabcdef, SettingsPrefs.getDayColor(2016, Calendar.MARCH));
		assertEquals(0xff123456, SettingsPrefs.getDayColor(2017, Calendar.MARCH));
	}

	/**
	 * The colour picked before binding survives the start that paints the bound final card in this
	 * month's colour, and comes back on unbinding; binding again takes the colour of the month the
	 * calendar showed when settings opened.
	 */
	@Test
	public void theColourPickedBeforeBindingIsKeptAroundIt() {
		// Sets a colour and saves it, so that binding and unbinding have a picked colour to return
		// to.
		SettingsPrefs.setThemeColor(0xff00ff00);
		SettingsPrefs.saveCurrentThemeColor();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		idle(1000);
		// On start, the bound final card paints the bar in this month's colour, not the saved one.
		assertEquals(SettingsPrefs.getDayColor(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), actionBarColor(main));
		// Settings opens for March 2016, the month that binding again must take its colour from.
		SettingActivity.start(main, 2016, Calendar.MARCH);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Settings covers the main screen, so the main screen is paused and stopped as it would be
		// on a device.
		screen.pause().stop();
		click(settings, R.id.bind_theme_color_action);
		assertEquals(0xff00ff00, SettingsPrefs.getThemeColor());
		assertEquals(0xff00ff00, actionBarColor(main));
		// Binding again takes March 2016's built-in colour, the same value the colour test above
		// checks, and switching to flow brings the saved colour back.
		click(settings, R.id.bind_theme_color_switch);
		assertEquals(0xff90c355, SettingsPrefs.getThemeColor());
		click(settings, R.id.month_style_flow_switch);
		assertEquals(0xff00ff00, SettingsPrefs.getThemeColor());
	}

	/** The media store's audio table, queried as the platform's provider answers. */
	public static class SystemSounds extends ContentProvider {
		/**
		 * An in-memory database made in onCreate; it lives as long as the provider does.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// title_key holds a lowercased copy of the title.
			db.execSQL("create table audio (title text, _data text, is_alarm int, is_notification int, title_key text)");
			String[][] rows = {{"Song", "/sdcard/Music/song.mp3", "0", "0"},
					{"Ding", "/system/media/audio/notifications/Ding.ogg", "0", "1"},
					{"Alarm Beep", "/system/media/audio/alarms/Beep.ogg", "1", "0"}};
			for (String[] row : rows) {
				// Values are bound as arguments; is_alarm and is_notification go in as the text
				// "0" or "1".
				db.execSQL("insert into audio values (?, ?, ?, ?, ?)", new Object[] {row[0], row[1], row[2], row[3], row[0].toLowerCase()});
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The Uri is ignored: every query reads the audio table with the caller's projection,
			// selection and sort order.
			return db.query("audio", projection, selection, args, null, null, sortOrder);
		}

		/**
		 * getType and the write methods return null or 0, so only queries have any effect.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the main screen and taps its settings item, as the person does; settings covers it. */
	private SettingActivity openSettings() {
		// Runs the main screen's start and its posted work for a second so that the calendar and
		// the action bar are drawn.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		idle(1000);
		// The first shown action bar item on the main screen is the settings item; the intent it
		// starts must name SettingActivity.
		findShown(main.getWindow().getDecorView(), v -> v instanceof BqActionBarItem.ItemView).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		// The main screen stays alive underneath, which lets tests check it redraw after a setting
		// changes.
		screen.pause().stop();
		idle();
		return settings;
	}

	private static void click(SettingActivity settings, int id) {
		settings.findViewById(id).performClick();
		// Half a second of looper time lets the delayed work a click posts run before the test
		// asserts.
		idle(500);
	}

	private Fragment calendar() {
		// The calendar fragment sits in the main screen's container, and its class follows the
		// month style.
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private MonthView shownMonth() {
		// The pager may hold neighbouring months, so this picks the shown MonthView whose month
		// matches the test's month.
		return (MonthView) findShown(main.getWindow().getDecorView(), v -> v instanceof MonthView
				&& ((MonthView) v).getMonth() == now.get(Calendar.MONTH));
	}

	/**
	 * True when every shown day passes; hidden cells are skipped, and a grid with no shown days
	 * also gives true.
	 */
	private boolean allDays(Predicate<DayItem> test) {
		for (DayItem[] row : shownMonth().getDays()) {
			for (DayItem day : row) {
				if (day.shown && !test.test(day)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Collects extraText from every cell, hidden ones included, so the text of any cell counts.
	 */
	private List<String> dayTexts() {
		List<String> texts = new ArrayList<String>();
		for (DayItem[] row : shownMonth().getDays()) {
			for (DayItem day : row) {
				texts.add(day.extraText);
			}
		}
		return texts;
	}

	/**
	 * Expects the shown action bar's background to be a ColorDrawable; any other background fails
	 * the cast.
	 */
	private static int actionBarColor(MainActivity activity) {
		View bar = findShown(activity.getWindow().getDecorView(), v -> v instanceof BqActionBar);
		return ((ColorDrawable) bar.getBackground()).getColor();
	}

	/**
	 * Reads from the view tree the shadow inflated for that widget id, which changes whenever the
	 * app updates the widget.
	 */
	private static TextView widgetText(ShadowAppWidgetManager host, int widget, int id) {
		return (TextView) host.getViewFor(widget).findViewById(id);
	}

	private static void touch(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		// Down and up share one downTime and land at the same spot 50 ms apart, so the view sees a
		// single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
