/*
 * Resolves the launcher activity from the manifest, starts it, and checks that the fragment in the
 * container shows the current year and month with a MonthView and the expected title text. When a
 * system property names a file, the decor view is also drawn into an ARGB bitmap of its own size
 * and written there as a PNG.
 */
package com.alribex.bqcalendar;

import static com.alribex.bqcalendar.TestHelpers.findShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alribex.bqcalendar.fragment.CalendarFragment;
import com.alribex.bqcalendar.fragment.FinalCardCalendarFragment;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.view.MonthView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J1: the launcher activity named by the manifest starts and shows this month's calendar (final
 * card by default) under today's title. With -Dbqcalendar.screenshot=<file> it also saves a
 * picture of the window there (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

	@Test
	public void launcherShowsThisMonthUnderTodaysTitle() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The query is limited to the app's own package, and exactly one launcher entry must be
		// found there.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		assertEquals(MainActivity.class, launcher);

		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// One second of main-looper time lets the fragment and its month pages load before they
		// are inspected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Fragment fragment = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(fragment instanceof FinalCardCalendarFragment);
		Calendar today = Calendar.getInstance();
		MonthItem month = ((CalendarFragment) fragment).getCurrentMonthItem();
		assertNotNull(month);
		assertEquals(today.get(Calendar.YEAR), month.getYear());
		// Both sides are zero-based months, so no +1 is needed here.
		assertEquals(today.get(Calendar.MONTH), month.getMonth());
		assertNotNull(findShown(activity.getWindow().getDecorView(), v -> v instanceof MonthView));

		String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		// Calendar.SUNDAY is 1, so DAY_OF_WEEK - 1 indexes weeks from Sunday; a Wednesday, March 4
		// gives a tab, 今天周三, two tabs, then 3月4日.
		String title = "\t今天" + weeks[today.get(Calendar.DAY_OF_WEEK) - 1] + "\t\t"
				+ (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日";
		assertNotNull("title " + title, findShown(activity.getWindow().getDecorView(),
				v -> v instanceof TextView && title.equals(((TextView) v).getText().toString())));

		String shot = System.getProperty("bqcalendar.screenshot");
		// An empty property is treated like an unset one, and no picture is taken.
		if (shot != null && !shot.isEmpty()) {
			View window = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			// getAbsoluteFile makes sure a bare file name still has a parent folder for mkdirs to
			// create.
			File file = new File(shot).getAbsoluteFile();
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot of " + launcher.getSimpleName() + ": " + file);
		}
	}
}
