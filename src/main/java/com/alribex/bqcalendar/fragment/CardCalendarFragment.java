/*
 * Calendar screen that shows months as cards in a CardMonthListScrollView and maps the base
 * class's navigation calls onto it. Month positions come from CalendarUtil.monthIndex;
 * selectMonth, scrollToPosition and onResume follow each jump with refreshPages so the cards
 * redraw. Scroll changes arrive through OnUpdateMonthCardListener and go to the DateChangeListener
 * with a flag that says whether the month is today's. The fragment needs arguments, because
 * onViewCreated reads ShowPosition from them.
 */
package com.alribex.bqcalendar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.CardMonthListScrollView;
import com.alribex.bqcalendar.view.OnUpdateMonthCardListener;

import java.util.Calendar;

public class CardCalendarFragment extends CalendarFragment implements OnUpdateMonthCardListener{
	private View rootView = null;
	private CardMonthListScrollView monthList = null;
	
	public CardCalendarFragment(){
	}
	
	/******************************************************************
	 * life cycle
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View cv = inflater.inflate(R.layout.fragment_calendar_card, container, false);
		
		rootView = cv.findViewById(R.id.root);
		// The background starts in the saved theme color; setThemeColor changes it later.
		rootView.setBackgroundColor(SettingsPrefs.getThemeColor());
		
		monthList = (CardMonthListScrollView)cv.findViewById(R.id.list);
		monthList.setOnUpdateMonthCardListener(this);
		
		return cv;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		com.umeng.a.b.b(getActivity(), "main_show_card");
		
		// Arguments must be set, or this throws. A value of -1 means no position was given, so the
		// list opens on today; any other value is a month index to scroll to.
		int showPosition = getArguments().getInt("ShowPosition", -1);
		
		if(showPosition == -1){
			selectToday();
		}else{
			scrollToPosition(showPosition);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// When CalendarUtil reports that the date changed, the current month is reselected by its
		// index and the cards redrawn.
		if(CalendarUtil.isDateChanged()){
			MonthItem month = getCurrentMonthItem();
			
			if(month != null){
				int index = CalendarUtil.monthIndex(month.getYear(), month.getMonth());
				monthList.setCurrentMonth(index, true);
				monthList.refreshPages();
			}
		}
	}
	
	/******************************************************************
	 * implements
	 */
	
	@Override
	public void setThemeColor(int color) {
		if(rootView != null){
			rootView.setBackgroundColor(color);
		}

		if(monthList != null){
			monthList.setPagesTextColor(color);
		}
	}
	
	@Override
	public void updateCurrentMonth() {
		monthList.redrawPages();
	}
	
	@Override
	public boolean selectMonth(int year, int month){
		// month arrives 1-based, so one is subtracted: May, 5, looks up the index for month 4.
		int index = CalendarUtil.monthIndex(year, month - 1);
		
		monthList.setCurrentMonth(index, true);
		monthList.refreshPages();
		
		// True when the chosen month is today's; onDateSelected passes this on to the date
		// listener.
		return index == CalendarUtil.getTodayIndex();
	}
	
	@Override
	public void selectToday() {
		Calendar calendar = Calendar.getInstance();
		
		// The selection is set to today before the list moves there.
		CalendarUtil.setSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		monthList.goToToday();
	}

	public void scrollToPosition(int position){
		monthList.setCurrentMonth(position, true);
		monthList.refreshPages();
	}
	
	@Override
	public MonthItem getCurrentMonthItem(){
		return monthList.getCurrentMonthItem();
	}
	
	/******************************************************************
	 * OnUpdateMonthCardListener
	 */

	@Override
	public void onScrollChanged(int year, int month) {
		// month is already 0-based here, so unlike selectMonth no adjustment is made.
		int index = CalendarUtil.monthIndex(year, month);
		
		if(dateListener != null){
			dateListener.onDateChanged(year, month, index == CalendarUtil.getTodayIndex());
		}
	}

	@Override
	public void resetMonths(){
		// resetMonths and recycleMonths both only reload the current month.
		monthList.reloadCurrentMonth();
	}

	@Override
	public void refreshCurrentMonth(boolean notifyDateChanged) {
		MonthItem month = getCurrentMonthItem();
		
		if(month != null){
			int index = CalendarUtil.monthIndex(month.getYear(), month.getMonth());
			// Jumps back to the same month index without calling refreshPages.
			monthList.setCurrentMonth(index, true);
		}
	}

	@Override
	public void recycleMonths(){
		monthList.reloadCurrentMonth();
	}
}
