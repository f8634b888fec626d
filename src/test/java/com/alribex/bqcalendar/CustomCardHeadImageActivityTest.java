package com.alribex.bqcalendar;

import static com.alribex.bqcalendar.TestHelpers.await;
import static com.alribex.bqcalendar.TestHelpers.awaitDefaultHeaders;
import static com.alribex.bqcalendar.TestHelpers.bitmap;
import static com.alribex.bqcalendar.TestHelpers.find;
import static com.alribex.bqcalendar.TestHelpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqActionBarItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * J15: a tap on the final card's header opens CustomCardHeadImageActivity; a picked photo is set
 * upright, cut to a centred square, filtered and saved as the month's header, which the final card
 * and the large widget then show; "normal", opened from the large widget's header button, brings
 * back the default header.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomCardHeadImageActivityTest {

	@Test
	public void pickedPhotoBecomesTheMonthsHeaderAndNormalBringsBackTheDefault() throws Exception {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// Plus one because Calendar months start at 0, while the Year/Month extras and the
		// custom_card_head_<year>_<month> file name use 1 to 12.
		int month = today.get(Calendar.MONTH) + 1;
		// The gallery's answer: a 200x100 photo, red left and blue right, taken turned a quarter.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Canvas canvas = new Canvas(picture);
		// Clipping to x 100..199 makes drawColor paint only the right half blue, so the picture's
		// orientation can later be read back from which region holds which colour.
		canvas.clipRect(100, 0, 200, 100);
		canvas.drawColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(photo.getPath());
		// The tag is written after compressing, so only the EXIF data, not the pixels, says the
		// photo is turned; the screen has to read it to get an upright picture.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// From here any query under the media authority returns this file's path, which is how the
		// picked content URI resolves to the photo.
		ShadowContentResolver.registerProviderInternal("media", new Gallery(photo));

		awaitDefaultHeaders();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One second of main-looper time lets the card load; the isShown filter skips month_bg
		// views of pages that are not on screen.
		idle(1000);
		ImageView header = (ImageView) find(main.getWindow().getDecorView(), v -> v.getId() == R.id.month_bg && v.isShown());
		header.performClick();
		CustomCardHeadImageActivity screen = headerScreen(main, year, month);

		screen.findViewById(R.id.button_select).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick as the gallery would, with a content URI that the Gallery provider maps
		// to the photo file.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ImageView preview = screen.findViewById(R.id.image);
		ViewGroup filters = screen.findViewById(R.id.image_items);
		// The picture and its thumbnails are produced asynchronously, so the test waits for the
		// thumbnail row to be visible and for child 9 to hold a bitmap before reading the preview.
		await(() -> screen.findViewById(R.id.image_items_root).getVisibility() == View.VISIBLE && bitmap(filters.getChildAt(9)) != null);
		Bitmap upright = bitmap(preview);
		assertEquals(100, upright.getWidth());
		assertEquals(100, upright.getHeight());
		// Turning the 200x100 photo a quarter clockwise gives 100x200 with red on top; the centred
		// square keeps rows 50 to 149, so (90,10) is red and (10,90) blue. Without the turn the
		// square would be x 50 to 149 of the original and the two colours would swap, so this pair
		// proves the EXIF tag was applied.
		assertEquals(Color.RED, dominant(upright.getPixel(90, 10)));
		assertEquals(Color.BLUE, dominant(upright.getPixel(10, 90)));

		// The eighth thumbnail is the grey filter: tapped, it is applied and ticked.
		View grey = filters.getChildAt(7);
		// The red channel at (1,1) before the tap is the reference; the wait below takes a lower
		// red value in that corner as the sign of the tick.
		int unticked = bitmap(grey).getPixel(1, 1);
		grey.performClick();
		// A new preview Bitmap instance is required too, so the grey check cannot read the
		// unfiltered picture.
		await(() -> bitmap(preview) != upright && Color.red(bitmap(grey).getPixel(1, 1)) < Color.red(unticked));
		assertGrey(bitmap(preview).getPixel(90, 10));

		// The visible action bar item saves the header; the result code and the stored URL are
		// checked only once the screen is finishing.
		find(screen.getWindow().getDecorView(), v -> v instanceof BqActionBarItem.ItemView && v.isShown()).performClick();
		await(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The month's stored header URL must point at custom_card_head_<year>_<month>.jpg in the
		// app's external files folder; comparing File objects leaves the URI scheme out of the
		// comparison.
		assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "custom_card_head_" + year + "_" + month + ".jpg"),
				new File(Uri.parse(CalendarHelper.getCardHeaderBackgroundUrl(year, month)).getPath()));
		// Hands the header screen's result back to the main activity, which must then reload its
		// card header; the width of 100 identifies the saved square.
		shadowOf(main).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
		await(() -> bitmap(header) != null && bitmap(header).getWidth() == 100);
		assertGrey(bitmap(header).getPixel(90, 10));

		// The large widget is created only after saving, so its first render must already use the
		// custom header.
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(main));
		int large = host.createWidget(SrlLargeAppwidgetReceiver.class, R.layout.view_large_appwidget);
		await(() -> bitmap(host.getViewFor(large).findViewById(R.id.bg)) != null);
		assertGrey(bitmap(host.getViewFor(large).findViewById(R.id.bg)).getPixel(90, 10));

		// "normal", from the large widget's header button: the month's default header comes back.
		host.getViewFor(large).findViewById(R.id.help).performClick();
		// The help button starts an activity through the application; idling lets that start be
		// recorded before it is read.
		idle();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// SrlHandlerActivity receives the widget's intent and must itself start the header screen
		// for a result, with request code 9001 and this year and month.
		SrlHandlerActivity trampoline = Robolectric.buildActivity(SrlHandlerActivity.class, help).setup().get();
		CustomCardHeadImageActivity again = headerScreen(trampoline, year, month);
		await(() -> again.findViewById(R.id.button_normal_root).getVisibility() == View.VISIBLE);
		// The saved header comes back with its thumbnails; their thread ends before the screen does.
		ViewGroup againFilters = again.findViewById(R.id.image_items);
		await(() -> againFilters != null && bitmap(againFilters.getChildAt(9)) != null);
		// The click has to finish the screen at once and reset the month's stored URL to its
		// default header, before any result is delivered.
		again.findViewById(R.id.button_normal).performClick();
		assertTrue(again.isFinishing());
		String defaultUrl = CalendarHelper.getDefaultCardHeaderUrl(year, month);
		assertEquals(defaultUrl, CalendarHelper.getCardHeaderBackgroundUrl(year, month));
		// The trampoline gets a canceled result, yet the widget is still expected to return to the
		// default image and the trampoline to finish.
		shadowOf(trampoline).receiveResult(again.getIntent(), Activity.RESULT_CANCELED, null);
		// Decoding the default file gives the width the widget background must reach, which tells
		// it apart from the 100-pixel custom square.
		int defaultWidth = BitmapFactory.decodeFile(Uri.parse(defaultUrl).getPath()).getWidth();
		await(() -> bitmap(host.getViewFor(large).findViewById(R.id.bg)) != null
				&& bitmap(host.getViewFor(large).findViewById(R.id.bg)).getWidth() == defaultWidth);
		assertTrue(trampoline.isFinishing());
	}

	/** A photo picked over the month's header: the header's thumbnails stay whole until the photo's replace them. */
	@Test
	public void aPickedPhotosThumbnailsReplaceTheShownOnesBeforeTheseAreRecycled() throws Exception {
		// An untouched 200x100 bitmap saved as JPEG is enough: only the thumbnails' lifetime is
		// checked, not their look.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		CustomCardHeadImageActivity screen = headerShown();
		ViewGroup filters = screen.findViewById(R.id.image_items);
		pick(screen, photo);
		// Joins every live ImageFilterThread so all thumbnail work for the picked photo has ended
		// before the views are inspected.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ImageFilterThread) {
				thread.join();
			}
		}
		// Every thumbnail in the row must still hold a bitmap that is not recycled after the
		// photo's thumbnails took over.
		for (int i = 0; i < filters.getChildCount(); i++) {
			assertFalse("thumbnail " + i, bitmap(filters.getChildAt(i)).isRecycled());
		}
		// Runs whatever the finished threads posted to the main looper before the test ends.
		idle();
	}

	/** A picked file that is no picture leaves the month's header in the preview. */
	@Test
	public void aPickedFileThatIsNoPictureChangesNothing() throws Exception {
		// Plain text under a .jpg name, so only an attempt to decode it can show that it is no
		// picture.
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("no picture".getBytes("UTF-8"));
		}
		CustomCardHeadImageActivity screen = headerShown();
		Bitmap header = bitmap(screen.findViewById(R.id.image));
		pick(screen, text);
		idle();
		// The very same Bitmap instance, not merely equal pixels, must still be in the preview
		// after the pick has been processed.
		assertSame(header, bitmap(screen.findViewById(R.id.image)));
	}

	/** The header screen of this month, opened with the month's default header and its thumbnails built. */
	private static CustomCardHeadImageActivity headerShown() throws Exception {
		// The screen is started directly, with a 1-based month, rather than through a tap; waiting
		// for thumbnail 9 ensures the header's thumbnail row is complete before any pick can
		// replace it.
		awaitDefaultHeaders();
		Calendar today = Calendar.getInstance();
		Intent open = new Intent().putExtra("Year", today.get(Calendar.YEAR)).putExtra("Month", today.get(Calendar.MONTH) + 1);
		CustomCardHeadImageActivity screen = Robolectric.buildActivity(CustomCardHeadImageActivity.class, open).setup().get();
		await(() -> screen.findViewById(R.id.image_items) != null
				&& bitmap(((ViewGroup) screen.findViewById(R.id.image_items)).getChildAt(9)) != null);
		return screen;
	}

	/** The gallery's answer for this file. */
	private static void pick(Activity screen, File file) {
		// Registered before the click so that the content URI delivered below resolves to this
		// file's path.
		ShadowContentResolver.registerProviderInternal("media", new Gallery(file));
		screen.findViewById(R.id.button_select).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Starts the header screen that the tap asked for, as the system does. */
	private static CustomCardHeadImageActivity headerScreen(Activity from, int year, int month) throws Exception {
		// Takes the caller's next start-for-result and fails if there was none; the request code
		// and the Year/Month extras must match what the caller is expected to send.
		ShadowActivity.IntentForResult opened = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(9001, opened.requestCode);
		assertEquals(year, opened.intent.getIntExtra("Year", 0));
		assertEquals(month, opened.intent.getIntExtra("Month", 0));
		CustomCardHeadImageActivity screen = Robolectric.buildActivity(CustomCardHeadImageActivity.class, opened.intent).setup().get();
		// Waits until the layout has its select button, since callers click it straight away.
		await(() -> screen.findViewById(R.id.button_select) != null);
		return screen;
	}

	/**
	 * Classifies a pixel as pure red or pure blue with wide margins for JPEG noise; anything else
	 * is returned unchanged so a failed assertEquals prints it. For example, 0xFFF01010 counts as
	 * red and 0xFF808080 stays as it is.
	 */
	private static int dominant(int pixel) {
		int r = Color.red(pixel), b = Color.blue(pixel);
		return r > 200 && b < 50 ? Color.RED : b > 200 && r < 50 ? Color.BLUE : pixel;
	}

	/**
	 * The channels must lie within 8 of each other and red must exceed 20: 0xFF7A7D7B passes,
	 * 0xFF000000 fails as too dark and 0xFFFF0000 fails on the spread; the hex value serves as the
	 * failure message.
	 */
	private static void assertGrey(int pixel) {
		assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.green(pixel)) < 8
				&& Math.abs(Color.green(pixel) - Color.blue(pixel)) < 8 && Color.red(pixel) > 20);
	}

	/** The media store as the picker's answer reaches it: the picked row's file path. */
	private static class Gallery extends ContentProvider {
		/**
		 * The file whose path every query returns.
		 */
		private final File photo;

		Gallery(File photo) {
			this.photo = photo;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor is built from the caller's own projection and given one value, so it
			// works only when a single column is asked for, because MatrixCursor rejects a row
			// whose length differs from its column count; every URI gets this same row.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {photo.getPath()});
			return cursor;
		}

		public String getType(Uri uri) {
			// Every URI is reported as a JPEG, whatever the file holds.
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
