/*
 * Fixes the default time zone for the tests at a whole offset computed once when the class loads,
 * then runs one throwaway bitmap decode before the app itself starts. The static block picks the
 * zone. onCreate applies it on every start and must do so before super.onCreate, so the app's
 * first date reads already see it.
 */
package com.alribex.bqcalendar;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;

/**
 * The application of every test that names none (Robolectric takes "Test" + the manifest's
 * application class). Before the app starts its image threads, one file decode on the main thread
 * sets up the native graphics' one-time JNI tables: two worker threads setting them up at once
 * can crash the test JVM.
 * <p>
 * The app reads the date in the default time zone. In the tests it is the machine's offset of
 * now, held fixed (no summer time), and moved on three or four hours when midnight is less than
 * two hours away, so that no test meets a new day, month or year while it runs. Robolectric resets
 * the zone after each test; each start sets it again. The start command (bqcalendar.screenshot)
 * keeps the machine's zone, and its picture the machine's today.
 */
public class TestSrlApplication extends SrlApplication {

	private static final TimeZone ZONE;

	static {
		long now = System.currentTimeMillis();
		int offset = TimeZone.getDefault().getOffset(now);
		// Local hour of day from UTC millis plus the offset. For example, 23:10 local at +8h gives
		// hour 23.
		long hour = (now + offset) / 3600000 % 24;
		// At +480 minutes, hour 23 gives 720, written GMT+12:00. Hour 1 gives 660, written
		// GMT+11:00. An offset of -300 formats as GMT-05:00.
		int minutes = offset / 60000 + (hour >= 22 ? 240 : hour < 2 ? 180 : 0);
		ZONE = System.getProperty("bqcalendar.screenshot") != null ? TimeZone.getDefault()
				: TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
	}

	@Override
	public void onCreate() {
		TimeZone.setDefault(ZONE);
		try {
			File file = File.createTempFile("decode", ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// One byte is no image, so decodeFile returns null. The call is only there so the
				// decoder gets set up now.
				out.write(0);
			}
			BitmapFactory.decodeFile(file.getPath());
			file.delete();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
