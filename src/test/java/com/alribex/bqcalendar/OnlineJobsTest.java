package com.alribex.bqcalendar;

import static com.alribex.bqcalendar.TestHelpers.await;
import static com.alribex.bqcalendar.TestHelpers.find;
import static com.alribex.bqcalendar.TestHelpers.freshRemindStore;
import static com.alribex.bqcalendar.TestHelpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.DayTexts;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.MonthPageView;
import com.alribex.bquick.BqActionBarItem;
import com.umeng.LocalSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The online jobs through the umeng stand-ins and a local source folder made here, named by
 * umeng.local.source before the app starts: J12 feedback and share, J13 update, J14 online data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineJobsTest {

	/**
	 * Shared by every test; its path is the value of LocalSource.SETTING.
	 */
	private static File source;
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startSource() throws IOException {
		source = Files.createTempDirectory("umeng").toFile();
		// Set in @BeforeClass so the property exists before Robolectric creates the application
		// for the first test.
		System.setProperty(LocalSource.SETTING, source.getPath());
	}

	@AfterClass
	public static void stopSource() {
		System.clearProperty(LocalSource.SETTING);
		// delete removes only an empty folder; emptySource has cleared it after each test.
		source.delete();
	}

	@Before
	public void freshSingletons() throws Exception {
		// The app's start-up fetches end; the singletons that outlive an app start anew.
		drain();
		// Clears the private static instance so the next getInstance call starts from a new
		// manager, with nothing left over from an earlier test.
		ReflectionHelpers.setStaticField(AppUpdateManager.class, "instance", null);
		freshRemindStore();
	}

	@After
	public void emptySource() throws Exception {
		// Drained before clearing so that no worker task is still writing into the folder.
		drain();
		clear(source);
	}

	@Test
	public void j12FeedbackIsSentItsReplyOpensFromTheMainScreenAndShareSendsTheText() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// 700 ms of main-looper time plus a drain let the main screen's start-up fetches end
		// before the settings item is tapped.
		idle(700);
		drain();
		item(main, 0).performClick();
		// Stopping now lets the later restart run the main screen's start-up again, which is what
		// fetches the reply.
		controller.pause().stop();
		Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		settings.findViewById(R.id.action_share).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent, which must be ACTION_SEND carrying the
		// share_text string.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Intent.ACTION_SEND, app.getString(R.string.share_text)),
				Arrays.asList(share.getAction(), share.getStringExtra(Intent.EXTRA_TEXT)));

		settings.findViewById(R.id.action_feedback).performClick();
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) feedback.findViewById(R.id.input_feedback)).setText("  ");
		// Input of spaces only must be refused with the empty-input tip and leave the screen open.
		item(feedback, 0).performClick();
		assertEquals(app.getString(R.string.feedback_complete_null_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.input_feedback)).setText("提醒能不能再响一次？");
		item(feedback, 0).performClick();
		assertEquals(app.getString(R.string.send_feedback_thanks), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// The sending happens on the worker; after the drain exactly one file under feedback/user
		// holds the text.
		drain();
		File[] sent = new File(source, "feedback/user").listFiles();
		assertEquals(1, sent.length);
		assertEquals("提醒能不能再响一次？", LocalSource.read(sent[0]));

		// The developer answers; the main screen's next start brings the reply.
		put("feedback/dev/1.txt", "下一版就可以。");
		// restart().resume() replays the start path of the same activity instance; item 2 then
		// opens the reply that this start fetched.
		controller.restart().resume();
		idle(700);
		drain();
		item(main, 2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FeedbackReplyDialog);
		assertEquals("下一版就可以。", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		// Confirming the reply dialog leads back to FeedbackActivity from the main screen.
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j13TheVersionRowChecksDownloadsAndInstallsAndTheSettingsItemLightsWhileAnUpdateWaits() throws Exception {
		// The apk and its update.json are in place before the main screen starts, so its first
		// check sees versionCode 1.
		put("update/bqcalendar-1.1.apk", "new version");
		put("update/update.json", "{'version':'1.1','versionCode':1,'file':'bqcalendar-1.1.apk'}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppUpdateManager manager = AppUpdateManager.getInstance();
		awaitCheck(manager);
		// With versionCode 1 no newer version is found, so the settings icon has no animation.
		assertNull(icon(main).getAnimation());
		item(main, 0).performClick();
		Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Button row = (Button) settings.findViewById(R.id.action_check_update);
		TextView version = (TextView) settings.findViewById(R.id.setting_version);
		// The check is awaited again after settings opens, before the row and version texts are
		// read.
		awaitCheck(manager);
		assertEquals(Arrays.asList("检查更新", "已是最新版本：v1.0"), Arrays.asList(row.getText().toString(), version.getText().toString()));

		// Raising versionCode to 2 makes the same version name count as new.
		put("update/update.json", "{'version':'1.1','versionCode':2,'file':'bqcalendar-1.1.apk'}");
		row.performClick();
		// The click switches the row to the checking text synchronously, before the check's answer
		// arrives.
		assertEquals("正在检查…", row.getText().toString());
		awaitCheck(manager);
		assertEquals("下载新版本", row.getText().toString());
		assertEquals("v1.0 -> v1.1", version.getText().toString());
		assertNotNull(icon(main).getAnimation());

		row.performClick();
		// The download's start, progress and end wait on the main thread: take the start alone.
		CountDownLatch copied = new CountDownLatch(1);
		// The latch opens when the worker reaches the marker queued after the download; the loop
		// then runs main-looper tasks one at a time while the status stays 2, at most 100, so the
		// row can be read after the start posting alone.
		LocalSource.background(copied::countDown);
		assertTrue(copied.await(10, TimeUnit.SECONDS));
		for (int i = 0; i < 100 && manager.getUpdateStatus() == 2; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("正在下载…", row.getText().toString());
		// Draining runs the remaining progress and end postings, after which the row offers
		// install and the icon keeps spinning.
		drain();
		assertEquals("安装新版本", row.getText().toString());
		assertNotNull(icon(main).getAnimation());

		row.performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file fetched into the app's own folder.
		File got = new File(install.getData().getPath());
		// The installed file must be the copy in the app's folder, not the source file itself, and
		// must hold the same text.
		assertFalse(got.getPath().startsWith(source.getPath()));
		assertEquals("new version", LocalSource.read(got));
		// The status returns to 0 once the install has been asked for.
		assertEquals(0, manager.getUpdateStatus());
	}

	@Test
	public void aFailedDownloadOffersTheDownloadAgain() throws Exception {
		// The source names a file that it does not hold.
		put("update/update.json", "{'version':'1.1','versionCode':2,'file':'lost-1.1.apk'}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppUpdateManager manager = AppUpdateManager.getInstance();
		awaitCheck(manager);
		item(main, 0).performClick();
		Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Button row = (Button) settings.findViewById(R.id.action_check_update);
		row.performClick();
		drain();
		// With the file missing from the source the download fails: the status is 2 again and the
		// row offers the download once more.
		assertEquals(2, manager.getUpdateStatus());
		assertEquals("下载新版本", row.getText().toString());
	}

	@Test
	public void aClosedMainScreenNoLongerHearsTheUpdate() throws Exception {
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		awaitCheck(AppUpdateManager.getInstance());
		// The first main screen is destroyed after its check; only the second, alive when the
		// newer version appears, may animate its icon.
		closed.pause().stop().destroy();
		put("update/update.json", "{'version':'1.1','versionCode':2,'file':'bqcalendar-1.1.apk'}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitCheck(AppUpdateManager.getInstance());
		assertNotNull(icon(main).getAnimation());
		assertNull(icon(closed.get()).getAnimation());
	}

	@Test
	public void j14OnlineDataAppliesAtStartUpAndOnEachChange() throws Exception {
		// One config sets the holidays, the October colour, the header URLs and the knowledge
		// texts; the keys '10' and '11' land on month indexes 9 and 10.
		put("onlineconfig.json", "{'holiday':{'version':1,'years':[{'year':2026,'holiday':['2026-10-1'],'workday':['2026-10-10']}]},"
				+ "'monthcolor':{'10':'#123456'},'mchbg':['file:///sdcard/a.jpg'],"
				+ "'solartermknowledge2':{'寒露':'<b>露寒</b>'},'otherknowledge':{'11':'十一月'}}");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		drain();
		// October 2026 begins on a Thursday: the 1st is cell 4, the 2nd cell 5, the 10th cell 13.
		assertEquals(Arrays.asList("休假", "廿二", "补班"), marks(2026, 9, 4, 5, 13));
		assertEquals(0xff123456, SettingsPrefs.getDayColor(2026, 9));
		// The <b> tags are gone from the knowledge text, which follows the solar term's name, two
		// non-breaking spaces and its date.
		assertEquals("寒露\u00a0\u00a0 - 10月8日\n露寒", back(controller.get(), 2026, 9));
		assertEquals("十一月", back(controller.get(), 2026, 10));
		SharedPreferences headers = app.getSharedPreferences("CardHeaderBackgroundUrls", Context.MODE_PRIVATE);
		// Entries of mchbg are stored under CardHeaderBackgroundUrl_ keys numbered from 1.
		assertEquals("file:///sdcard/a.jpg", headers.getString("CardHeaderBackgroundUrl_1", ""));

		// A change reaches the main screen's next start.
		controller.pause().stop().destroy();
		// Holiday version 2 is newer, so October is rewritten: Oct 1 falls back to its festival
		// text and Oct 2 becomes the holiday.
		put("onlineconfig.json", "{'holiday':{'version':2,'years':[{'year':2026,'holiday':['2026-10-2'],'workday':['2026-10-10']}]},"
				+ "'monthcolor':{'10':'#654321'},'mchbg':['file:///sdcard/a.jpg','file:///sdcard/b.jpg'],"
				+ "'solartermknowledge2':{'寒露':'秋深'},'otherknowledge':{'11':'立冬后'}}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		assertEquals(Arrays.asList("国庆", "休假", "补班"), marks(2026, 9, 4, 5, 13));
		assertEquals(0xff654321, SettingsPrefs.getDayColor(2026, 9));
		assertEquals("寒露\u00a0\u00a0 - 10月8日\n秋深", back(main, 2026, 9));
		assertEquals("立冬后", back(main, 2026, 10));
		// The second URL of the new list lands under the _2 key.
		assertEquals("file:///sdcard/b.jpg", headers.getString("CardHeaderBackgroundUrl_2", ""));
	}

	@Test
	public void theHolidayConfigBecomesAFileAMonthRewrittenOnlyForANewVersion() throws Exception {
		// With no main screen the application's own listener takes the config.
		put("onlineconfig.json", "{'holiday':{'version':1,'years':[{'year':2016,'holiday':['2016-2-8','2016-2-9'],'workday':['2016-2-6','2016-2-9']}]}}");
		// Called directly, without an activity; the drain lets the worker fetch the config and
		// write the files.
		CalendarHelper.updateHolidayData();
		drain();
		File dir = new File(SrlApplication.getInstance().getHolidayDir());
		// One file for each month of the configured year.
		assertEquals(12, dir.list().length);
		// February 2016 begins on a Monday: the Sunday-first half of each line starts on January 31,
		// the Monday-first half on February 1. A day in both lists is a workday.
		File february = new File(dir, "holiday_201601.srl");
		// The file name carries the zero-based month, so 201601 is February. Line n is cell n,
		// written as the Sunday-first label, an underscore, then the Monday-first label:
		// Sunday-first, cell 6 is Feb 6 (workday), cell 8 is Feb 8 (holiday) and cell 9 is Feb 9,
		// which appears in both lists and so is a workday; Monday-first, each date sits one cell
		// earlier.
		List<String> lines = Files.readAllLines(february.toPath());
		assertEquals(42, lines.size());
		assertEquals(Arrays.asList("--_补班", "补班_--", "--_休假", "休假_补班", "补班_--", "--_--"), lines.subList(5, 11));

		put("onlineconfig.json", "{'holiday':{'version':1,'years':[{'year':2016,'holiday':['2016-2-10'],'workday':[]}]}}");
		CalendarHelper.updateHolidayData();
		drain();
		// Same version 1 but other dates: the file must keep every line as before.
		assertEquals(lines, Files.readAllLines(february.toPath()));

		put("onlineconfig.json", "{'holiday':{'version':2,'years':[{'year':2016,'holiday':['2016-2-10'],'workday':[]}]}}");
		CalendarHelper.updateHolidayData();
		drain();
		// Version 2 replaces the year's data: only Feb 10 remains, at cell 10 Sunday-first and
		// cell 9 Monday-first.
		assertEquals(Arrays.asList("--_--", "--_--", "--_--", "--_--", "--_休假", "休假_--"), Files.readAllLines(february.toPath()).subList(5, 11));
	}

	@Test
	public void aYearWithoutItsWorkdayListStillGetsItsHolidays() throws Exception {
		// The year has no workday array at all, unlike the empty one in the previous test.
		put("onlineconfig.json", "{'holiday':{'version':1,'years':[{'year':2017,'holiday':['2017-1-2']}]}}");
		CalendarHelper.updateHolidayData();
		drain();
		// January 2017 begins on a Sunday: the 2nd is cell 1 Sunday-first, cell 7 Monday-first.
		List<String> lines = Files.readAllLines(new File(SrlApplication.getInstance().getHolidayDir(), "holiday_201700.srl").toPath());
		assertEquals(Arrays.asList("休假_--", "--_休假"), Arrays.asList(lines.get(1), lines.get(7)));
	}

	@Test
	public void aMalformedConfigLeavesTheAppRunning() throws Exception {
		// Every block has the wrong shape or value: holiday without years, an unparseable colour,
		// mchbg as an object, and a knowledge block as an array of numbers.
		put("onlineconfig.json", "{'holiday':{'version':3},'monthcolor':{'1':'#zz'},'mchbg':{'a':1},'solartermknowledge1':[1],'otherknowledge':{}}");
		Robolectric.buildActivity(MainActivity.class).setup();
		drain();
		// The next start reads the kept config before it fetches.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		// After the kept malformed config is read again, the main screen still has a month item.
		assertNotNull(main.calendarFragment.getCurrentMonthItem());
		// The unparseable '#zz' under key 1 (month index 0) leaves January 2026 at 0xff5ec5bb.
		assertEquals(0xff5ec5bb, SettingsPrefs.getDayColor(2026, 0));
	}

	/** A file of the local source, its text written with ' for ". */
	private static void put(String path, String text) {
		// Every ' becomes " so JSON can be written in Java strings without escapes; any apostrophe
		// meant as content would be converted too.
		LocalSource.write(new File(source, path), text.replace('\'', '"'));
	}

	/** The labels of these cells of the month (Sunday first) as the month grid reads them. */
	private static List<String> marks(int year, int month, int... cells) {
		// Texts are loaded with a zero-based month and laid out Sunday first, so cell c is at row
		// c/7, column c%7.
		DayTexts texts = CalendarUtil.loadTexts(year, month, null);
		List<String> marks = new ArrayList<>();
		for (int cell : cells) {
			marks.add(texts.holidayTexts[cell / 7][cell % 7]);
		}
		return marks;
	}

	/** The knowledge text on the back of a month page of the main screen. */
	private static String back(MainActivity main, int year, int month) {
		// Any MonthPageView in the window will do, since its month item is replaced before its
		// back side is shown.
		MonthPageView page = (MonthPageView) find(main.getWindow().getDecorView(), v -> v instanceof MonthPageView);
		page.setMonthItem(new MonthItem(year, month));
		page.showRemindList();
		return ((TextView) page.findViewById(R.id.knowledge_tip)).getText().toString();
	}

	/** The update check starts on its own thread, then goes to the worker: wait for its answer. */
	private static void awaitCheck(AppUpdateManager manager) throws Exception {
		// Each poll drains the worker first, then checks whether the status has left 1.
		await(() -> {
			drain();
			return manager.getUpdateStatus() != 1;
		});
	}

	/** Waits for the stand-ins' worker and runs what it posted, until nothing more is queued. */
	private static void drain() throws Exception {
		// Three rounds cover a worker task whose main-thread result queues a further worker task,
		// twice over; each round fails if the marker has not run within 10 seconds.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			LocalSource.background(done::countDown);
			assertTrue(done.await(10, TimeUnit.SECONDS));
			idle();
		}
	}

	/** The action bar's item at this place. */
	private static View item(Activity activity, int index) {
		// Finds any action bar ItemView and takes its parent's child at the index, so the index
		// counts across the whole row.
		return ((ViewGroup) find(activity.getWindow().getDecorView(), v -> v instanceof BqActionBarItem.ItemView).getParent()).getChildAt(index);
	}

	/** The main screen's settings icon, which spins while an update waits. */
	private static View icon(MainActivity main) {
		// Child 1 of the settings item is the view whose animation the update tests read.
		return ((ViewGroup) item(main, 0)).getChildAt(1);
	}

	private static void clear(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a plain file, which ends the recursion; each child is emptied
		// before it is deleted, and dir itself is left in place.
		for (int i = 0; files != null && i < files.length; i++) {
			clear(files[i]);
			files[i].delete();
		}
	}
}
