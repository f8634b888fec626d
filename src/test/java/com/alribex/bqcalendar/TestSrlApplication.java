package com.alribex.bqcalendar;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The application of every test that names none (Robolectric takes "Test" + the manifest's
 * application class). Before the app starts its image threads, one file decode on the main thread
 * sets up the native graphics' one-time JNI tables: two worker threads setting them up at once
 * can crash the test JVM.
 */
public class TestSrlApplication extends SrlApplication {

	@Override
	public void onCreate() {
		try {
			File file = File.createTempFile("decode", ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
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
