/*
 * Calendar screen built on FinalCardMonthListScrollView that maps the base class's navigation
 * calls to selectMonth, refreshPages and reselectCurrent on that view. Each page selection is
 * reported to the DateChangeListener and can also start a theme-color change. When
 * SettingsPrefs.isBindThemeColorToFindCard is true, a message with the current theme color and
 * that month's day color goes to a ColorFadeHandler. That handler exists only between onStart and
 * onStop, and no message is sent while it is absent. Several methods check monthList for null and
 * do nothing before onCreateView.
 */
package com.alribex.bqcalendar.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.FinalCardMonthListScrollView;
import com.alribex.bqcalendar.view.OnPageSelectListener;

import java.util.Calendar;

public class FinalCardCalendarFragment extends CalendarFragment implements OnPageSelectListener{
	private View rootView = null;
	private FinalCardMonthListScrollView monthList = null;
	private ColorHandlerThread themeThread = null;
	private ColorFadeHandler themeHandler = null;

	public FinalCardCalendarFragment(){
	}
	
	/******************************************************************
	 * life cycle
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View cv = inflater.inflate(R.layout.fragment_calendar_final_card, container, false);
		
		rootView = cv.findViewById(R.id.under_header);
		rootView.setBackgroundColor(SettingsPrefs.getThemeColor());
		
		monthList = (FinalCardMonthListScrollView)cv.findViewById(R.id.list);
		monthList.setOnPageSelectListener(this);
		// The page color starts at the saved theme color, matching the background set above.
		monthList.setPageColor(SettingsPrefs.getThemeColor());
		
		return cv;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		com.umeng.a.b.b(getActivity(), "main_show_final_card");
		
		int showPosition = getArguments().getInt("ShowPosition", -1);
		
		// Arguments must be set, or this throws. A value of -1 opens on today; any other value is
		// a month index to jump to.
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
		// index and the pages refreshed.
		if(CalendarUtil.isDateChanged()){
			MonthItem month = getCurrentMonthItem();
			
			if(month != null){
				int index = CalendarUtil.monthIndex(month.getYear(), month.getMonth());
				monthList.selectMonth(index, true);
				monthList.refreshPages();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Thread and handler are created here and torn down in onStop().
		themeThread = new ColorHandlerThread("UpdateThemeColorHandlerThread");
		themeThread.start();

		// The handler runs its messages on the looper of the thread just started.
		themeHandler = new ColorFadeHandler(themeThread.getLooper());
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// The handler is cleared first, so updateThemeColor stops sending; then the thread is
		// quit.
		themeHandler = null;
		
		if(themeThread != null){
			themeThread.quit();
			themeThread = null;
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
			monthList.setPageColor(color);
		}
	}
	
	@Override
	public void updateCurrentMonth() {
		if(monthList != null){	
			monthList.updateAllPages();
		}
	}
	
	@Override
	public boolean selectMonth(int year, int month){
		// month arrives 1-based, so one is subtracted before the index lookup, as in
		// CardCalendarFragment.
		int index = CalendarUtil.monthIndex(year, month - 1);
		monthList.selectMonth(index, true);
		monthList.refreshPages();
		
		return index == CalendarUtil.getTodayIndex();
	}
	
	@Override
	public void selectToday() {
		Calendar calendar = Calendar.getInstance();
		
		CalendarUtil.setSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		monthList.goToToday();
	}
	
	public void scrollToPosition(int position){
		monthList.selectMonth(position, true);
		monthList.refreshPages();
	}

	@Override
	public MonthItem getCurrentMonthItem(){
		// Returns null before the view is created, which callers such as showNoteDialog handle.
		return monthList != null ? monthList.getCurrentMonthItem() : null;
	}
	
	/******************************************************************
	 * OnPageSelectListener
	 */
	
	@Override
	public void onPageSelected(int year, int month) {
		updateThemeColor(year, month);
		
		// month is 0-based here, so it goes to monthIndex unchanged.
		int index = CalendarUtil.monthIndex(year, month);
		
		if(dateListener != null){
			dateListener.onDateChanged(year, month, index == CalendarUtil.getTodayIndex());
		}
	}
	
	@Override
	public void resetMonths(){
		if(monthList != null){
			monthList.reselectCurrent();
		}
	}
	
	@Override
	public void refreshCurrentMonth(boolean notifyDateChanged) {
		MonthItem month = getCurrentMonthItem();
		
		if(month != null){
			int index = CalendarUtil.monthIndex(month.getYear(), month.getMonth());
			monthList.selectMonth(index, true);
		}
	}

	@Override
	public void recycleMonths(){
		if(monthList != null){
			monthList.reselectCurrent();
		}
	}
	
	public void refreshMonths(){
		if(monthList != null){
			// Reloads the header images only; the selected page stays as it is.
			monthList.loadHeaderImages();
		}
	}
	
	/******************************************************************
	 * 切换主题色
	 */
	
	private void updateThemeColor(int year, int month){
		if(SettingsPrefs.isBindThemeColorToFindCard() && themeHandler != null){
			// Message 100 carries the current color in arg1 and the month's day color in arg2.
			Message msg = themeHandler.obtainMessage(100);

			msg.arg1 = SettingsPrefs.getThemeColor();
			msg.arg2 = SettingsPrefs.getDayColor(year, month);
			
			themeHandler.sendMessage(msg);
		}
	}
}
