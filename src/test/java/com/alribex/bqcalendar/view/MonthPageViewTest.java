/*
 * Checks the knowledge tip a month page shows when the reminder store is empty. A
 * SharedPreferences text keyed by a solar term falling in that month comes first. Failing that,
 * the page uses one keyed by the month's number.
 */
package com.alribex.bqcalendar.view;

import static com.alribex.bqcalendar.TestHelpers.freshRemindStore;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.MonthItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonthPageViewTest {

	@Test
	public void backWithoutComingRemindersShowsTheMonthsSolarTermKnowledgeElseTheMonthsOtherKnowledge() throws Exception {
		// A fresh, empty reminder store.
		freshRemindStore();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SolarTermKnowledge", Context.MODE_PRIVATE).edit().putString("雨水", "<b>春雨</b>").apply();
		// The key is the month counted from 1, while MonthItem below counts from 0, so "3" belongs
		// to MonthItem(2026, 2).
		app.getSharedPreferences("OtherKnowledge", Context.MODE_PRIVATE).edit().putString("3", "三月").apply();
		FlowMonthPageView page = new FlowMonthPageView(app);
		TextView knowledge = (TextView) page.findViewById(R.id.knowledge_tip);

		page.setMonthItem(new MonthItem(2026, 1));
		page.showRemindList();
		assertEquals(View.VISIBLE, knowledge.getVisibility());
		// Term name, two no-break spaces, " - " and the term's date, then the stored value shown
		// without its markup.
		assertEquals("雨水\u00a0\u00a0 - 2月18日\n春雨", knowledge.getText().toString());

		// March's solar terms have no text stored.
		page.setMonthItem(new MonthItem(2026, 2));
		page.showRemindList();
		assertEquals("三月", knowledge.getText().toString());
	}
}
