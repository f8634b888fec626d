/*
 * Helpers the tests share: they find views in a tree depth-first, drive Robolectric's main looper
 * and worker loopers while the app's own threads work, wait on conditions or copied files, clear
 * the static reminder store and read reminder titles. idle runs only what is due now, while
 * idle(ms) moves the looper's clock forward; await repeats a short sleep and an idle until its
 * condition holds or 30 seconds pass. settle combines both with the worker loopers so that a
 * broadcast's reload and the posting of its result complete.
 */
package com.alribex.bqcalendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alribex.bqcalendar.view.MonthPageView;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: views looked up as a person finds them, the main looper run while the
 * app's own threads work, and the reminder store.
 */
public final class TestHelpers {
	private TestHelpers() {
	}

	/** The first view in the tree, the root included, that matches. */
	public static View find(View view, Predicate<View> match) {
		// Checks the node itself before its children, so the root wins, then the first match in
		// depth-first order; it returns null when nothing matches.
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first shown view in the tree that matches. */
	public static View findShown(View view, Predicate<View> match) {
		// isShown also requires every ancestor to be visible, so views inside hidden groups are
		// skipped.
		return find(view, v -> v.isShown() && match.test(v));
	}

	public static List<View> findAll(View view, Predicate<View> match) {
		List<View> found = new ArrayList<View>();
		// Pre-order like find, but it collects every match, and an empty list means none.
		if (match.test(view)) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(findAll(((ViewGroup) view).getChildAt(i), match));
		}
		return found;
	}

	/** The month page (front and back) that holds a view. */
	public static View pageOf(View view) {
		// Walks up through the parents; the view must lie inside a MonthPageView, or the walk
		// reaches a null parent and throws.
		while (!(view instanceof MonthPageView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The picture an ImageView shows, or null. */
	public static Bitmap bitmap(View image) {
		Object drawable = ((ImageView) image).getDrawable();
		// A view that is not an ImageView fails the cast; any drawable that is not a
		// BitmapDrawable gives null.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** Runs what the main looper holds now. */
	public static void idle() {
		// Runs only the tasks due at the looper's current time; delayed ones stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper on through this much of its clock. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the main looper until done is true, while the app's threads work; fails after 30 s,
	 * a limit that a slow machine does not reach.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked before each sleep, so a condition already met returns at once;
		// the final assert calls done once more after the 30-second limit.
		for (long end = System.currentTimeMillis() + 30000; !done.call() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.call());
	}

	/**
	 * Delivers what the main looper holds (a broadcast that asks a list to reload), lets the
	 * worker threads' loopers run what they then hold (the list's query), and shows what they posted.
	 */
	public static void settle() {
		idle();
		// Only loopers other than the main one whose threads are still alive are idled, since a
		// finished thread's looper has nothing to run.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		// The last 20 ms of main-looper time run what the workers posted.
		idle(20);
	}

	/** Waits for the default header images, which the application's start copies on a thread of its own. */
	public static void awaitDefaultHeaders() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		for (String name : assets.list("mchbgs")) {
			long size = 0;
			try (InputStream in = assets.open("mchbgs/" + name)) {
				// The asset's length comes from counting bytes read one at a time until read
				// returns -1.
				for (; in.read() >= 0; size++) {
				}
			}
			File copy = new File(SrlApplication.getInstance().getStorageDirPath(), name);
			// The lambda needs an effectively final copy of size; a copy not written yet has
			// length 0 and keeps the wait going.
			long asset = size;
			await(() -> copy.length() == asset);
		}
	}

	/** The reminder store outlives a test: each test starts on a fresh one, as a new process does. */
	public static void freshRemindStore() {
		// Clears the static instance field through reflection, because it is private to
		// BqRemindManager.
		ReflectionHelpers.setStaticField(BqRemindManager.class, "instance", null);
	}

	public static Remind remind(int type, long time, String title) {
		Remind remind = new Remind();
		remind.type = type;
		// The time goes through setTime, not the field, so whatever else setTime sets is set too.
		remind.setTime(time);
		remind.title = title;
		return remind;
	}

	public static List<String> titles(List<Remind> reminds) {
		List<String> titles = new ArrayList<String>();
		for (Remind remind : reminds) {
			titles.add(remind.title);
		}
		return titles;
	}

	/** The reminders that a page of a reminder list lists. */
	public static List<String> titles(View page) {
		// The page must hold a ListView with the id list.
		return titles((ListView) page.findViewById(R.id.list));
	}

	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not Remind are skipped, so the result lists only reminder titles, in
			// adapter order.
			if (item instanceof Remind) {
				titles.add(((Remind) item).title);
			}
		}
		return titles;
	}
}
