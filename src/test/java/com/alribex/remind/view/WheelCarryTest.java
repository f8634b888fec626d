package com.alribex.remind.view;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A drag moves a picker's units wheel one item at a time; a wheel that wraps carries into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelCarryTest {

	@Test
	public void theDatePickersWheelsCarryIntoTheNextDigit() {
		DatePicker picker = new DatePicker(RuntimeEnvironment.getApplication());
		picker.setDate("1999.12.01");
		step(picker, 0, 3, 1);
		step(picker, 1, 1, 1);
		assertEquals("2000.01.01", picker.getDate());
		step(picker, 1, 1, -1);
		step(picker, 0, 3, -1);
		assertEquals("1999.12.01", picker.getDate());

		// The month wheel's first move counts from the month it was set to.
		picker.setDate("2024.8.1");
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
		step(picker, 0, 1, 1);
		step(picker, 1, 1, 1);
		assertEquals("10:00", picker.getTime());
		picker.setTime("23:00");
		step(picker, 0, 1, 1);
		assertEquals("00:00", picker.getTime());
		step(picker, 0, 1, -1);
		assertEquals("23:00", picker.getTime());
	}

	/** One item of a drag on the wheel at that place of that part. */
	private static void step(ViewGroup picker, int part, int wheel, int by) {
		WheelPicker units = (WheelPicker) ((ViewGroup) picker.getChildAt(part)).getChildAt(wheel);
		units.setCurrent(units.getCurrent() + by);
	}
}
