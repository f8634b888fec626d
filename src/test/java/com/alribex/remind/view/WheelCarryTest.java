/*
 * Drives the date, time and lunar pickers and a bare WheelPicker under Robolectric. The step
 * helper reaches a picker's WheelPicker by child index, first the part and then the wheel within
 * it, and moves it by one item through setCurrent. Each test therefore exercises the picker's own
 * reaction to a wheel's value, not touch handling, and reads the result back in the picker's text
 * format.
 */
package com.alribex.remind.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A drag moves a picker's units wheel one item at a time; a wheel that wraps carries into the next.
 * A wheel's scroll lands on its target, and the lunar picker shows and takes its own day texts.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelCarryTest {

	@Test
	public void theDatePickersWheelsCarryIntoTheNextDigit() {
		DatePicker picker = new DatePicker(RuntimeEnvironment.getApplication());
		picker.setDate("1999.12.01");
		// From 1999.12.01, wheel 3 of the year part going up carries through to 2000. The month
		// wheel's wrap from 12 to 01 then leaves the year at 2000, as the expected 2000.01.01
		// shows. The two steps back, taken in reverse order, restore 1999.12.01.
		step(picker, 0, 3, 1);
		step(picker, 1, 1, 1);
		assertEquals("2000.01.01", picker.getDate());
		step(picker, 1, 1, -1);
		step(picker, 0, 3, -1);
		assertEquals("1999.12.01", picker.getDate());

		// The month wheel's first move counts from the month it was set to.
		picker.setDate("2024.8.1");
		// setDate takes an unpadded month such as 8, while getDate gives it padded, so one step up
		// reads back as 09.
		step(picker, 1, 1, 1);
		assertEquals("2024.09.01", picker.getDate());
		step(picker, 1, 1, 1);
		assertEquals("2024.10.01", picker.getDate());
		picker.setDate("2024.11.1");
		step(picker, 1, 1, -1);
		assertEquals("2024.10.01", picker.getDate());
		step(picker, 1, 1, -1);
		assertEquals("2024.09.01", picker.getDate());
	}

	@Test
	public void theTimePickersHourWrapsAroundTheDayAndItsMinutesWithinTheHour() {
		TimePicker picker = new TimePicker(RuntimeEnvironment.getApplication());
		picker.setTime("09:59");
		// From 09:59, the hour going up gives 10. The minute wheel's wrap from 59 to 00 then stays
		// within the hour, so the result is 10:00 and not 11:00.
		step(picker, 0, 1, 1);
		step(picker, 1, 1, 1);
		assertEquals("10:00", picker.getTime());
		picker.setTime("23:00");
		// The hour runs as one cycle of 24: up from 23 gives 00, and down from 00 gives 23 again.
		step(picker, 0, 1, 1);
		assertEquals("00:00", picker.getTime());
		step(picker, 0, 1, -1);
		assertEquals("23:00", picker.getTime());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScrollOfManyItemsStopsOnItsTarget() {
		WheelPicker wheel = new WheelPicker(RuntimeEnvironment.getApplication());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			texts.add(String.valueOf(i));
		}
		wheel.setTexts(texts);
		wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		wheel.layout(0, 0, 200, 400);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
		// Each pass draws a frame and advances the main looper by 16 ms, so 40 frames give the
		// scroll 640 ms of looper time to finish on index 30.
		wheel.smoothScrollTo(30);
		for (int i = 0; i < 40; i++) {
			wheel.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertEquals("30", wheel.getCurrentText());
	}

	@Test
	public void theLunarDayWheelShowsTheTensPrefixOfEachDay() {
		LunarDatePicker.LunarDayPicker day = new LunarDatePicker.LunarDayPicker(RuntimeEnvironment.getApplication());
		List<String> shown = new ArrayList<String>();
		// Days up to 10 take the 初 prefix, 15 takes 十, and 23 takes 廿, while 20 and 30 are written
		// whole, as the expected list shows.
		for (String d : new String[] { "5", "10", "15", "20", "23", "30" }) {
			day.setDay(d);
			shown.add(day.getDay());
		}
		assertEquals(Arrays.asList("初五", "初十", "十五", "二十", "廿三", "三十"), shown);
	}

	@Test
	public void theLunarDatePickerTakesBackTheDateItGives() {
		LunarDatePicker picker = new LunarDatePicker(RuntimeEnvironment.getApplication());
		// setDate takes the same month.day text that getDate gives, with the day written as the
		// day wheel shows it.
		picker.setDate("腊.廿三");
		assertEquals("腊.廿三", picker.getDate());
	}

	/** One item of a drag on the wheel at that place of that part. */
	private static void step(ViewGroup picker, int part, int wheel, int by) {
		// A part index or wheel index that is out of range gives null from getChildAt and fails on
		// the next call. A child that is not a WheelPicker fails the cast.
		WheelPicker units = (WheelPicker) ((ViewGroup) picker.getChildAt(part)).getChildAt(wheel);
		units.setCurrent(units.getCurrent() + by);
	}
}
