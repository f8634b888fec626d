/*
 * Checks that MonthScrollView, when measured with an unbounded height as a ScrollView does, takes
 * its height from its child views.
 */
package com.alribex.bqcalendar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonthScrollViewTest {

	@Test
	public void inAVerticallyScrollingParentItIsAsTallAsItsMonths() {
		Context app = RuntimeEnvironment.getApplication();
		MonthScrollView view = new MonthScrollView(app);
		TextView left = new TextView(app);
		left.setText("1");
		// Only the left view has text, so it alone gets a positive height.
		view.setChildViews(left, new TextView(app));
		// A ScrollView measures its child's height with no limit.
		view.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertTrue(left.getMeasuredHeight() > 0);
		assertEquals(left.getMeasuredHeight(), view.getMeasuredHeight());
	}
}
