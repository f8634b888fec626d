/*
 * Base for the calendar screens: subclasses supply month navigation through the abstract methods,
 * and this class wires the shared events. It redraws the current month on note-added, note-deleted
 * and reminder broadcasts, and it registers with CalendarUtil only while resumed. Dates from
 * DateSelectDialog become a selection, a month change and a DateChangeListener call. A tap on the
 * already selected day opens that day's reminders, a tap on another day selects it and broadcasts
 * the new day, and a long press opens a new-reminder dialog.
 */
package com.alribex.bqcalendar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.view.OnPageCallback;
import com.alribex.remind.DateSelectDialog;
import com.alribex.remind.DateSelectListener;
import com.alribex.remind.DayRemindsActivity;
import com.alribex.remind.NewRemindDialog;

public abstract class CalendarFragment extends Fragment implements OnPageCallback, DateSelectListener{
	protected UpdateNoteReceiver receiver = null;
	protected DateChangeListener dateListener = null;
	
	/**
	 * Maps each screen style to a numeric id, a string flag and the fragment class that draws it;
	 * for example CARD is id 2 with CardCalendarFragment.
	 */
	public static enum Style{
		FLOW(1, "FlowCalendar", FlowCalendarFragment.class),
		CARD(2, "CardCalendar", CardCalendarFragment.class),
		FINAL_CARD(3, "FinalCardCalendar", FinalCardCalendarFragment.class)
		;
		
		private int id = 0;
		private String flag = "";
		private Class<? extends CalendarFragment> cls = null;
		
		private Style(int id, String flag, Class<? extends CalendarFragment> cls){
			this.id = id;
			this.flag = flag;
			this.cls = cls;
		}
		
		public int getId() {
			return id;
		}

		public String getFlag() {
			return flag;
		}

		public Class<? extends CalendarFragment> getFragmentClass(){
			return cls;
		}
	}
	
	public CalendarFragment(){
	}
	
	/******************************************************************
	 * life cycle
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered here and unregistered in onDestroy(). The two must stay paired, since unregistering
		// an unknown receiver throws.
		receiver  = new UpdateNoteReceiver();
		
		IntentFilter filter = new IntentFilter();
		// A broadcast with any of these three actions triggers updateCurrentMonth through
		// UpdateNoteReceiver.
		filter.addAction("BqRemindManager.APPEND_NOTE_BROADCAST");
		filter.addAction("BqRemindManager.DELETED_NOTE_BROADCAST");
		filter.addAction(SrlApplication.getInstance().getRemindReceiverAction());
		
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Added here and removed in onPause(), so CalendarUtil's listeners never keep a stale fragment.
		CalendarUtil.addListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		CalendarUtil.removeListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * abstract
	 */
	
	public abstract void selectToday();
	public abstract MonthItem getCurrentMonthItem();
	public abstract void resetMonths();
	public abstract void recycleMonths();
	public abstract void updateCurrentMonth();
	public abstract void refreshCurrentMonth(boolean notifyDateChanged);
	public abstract boolean selectMonth(int year, int month);
	public abstract void setThemeColor(int color);
	
	/******************************************************************
	 * DateSelectListener
	 */
	
	@Override
	public void onDateSelected(int year, int month, int day){
		CalendarUtil.setSelected(year, month - 1, day);  // DateSelectDialog的month从1开始，减一转换为Calendar的月份
		
		// selectMonth takes the 1-based month; March is 3 here but 2 in setSelected and in the
		// listener. Its result, whether this is today's month, is passed on unchanged.
		boolean isToday = selectMonth(year, month);

		if(dateListener != null){
			dateListener.onDateChanged(year, month - 1, isToday);
		}
	}
	
	/******************************************************************
	 * OnPageCallback
	 */
	
	@Override
	public void onDayClick(int year, int month, int day) {
		// Compares against the stored selection, so a second tap on the same day opens its
		// reminders instead of reselecting it.
		if(year == CalendarUtil.getSelectedYear() && month == CalendarUtil.getSelectedMonth() && day == CalendarUtil.getSelectedDay()){
			openDayReminds(year, month, day);
		}else{
			CalendarUtil.setSelected(year, month, day);
			
			// Sends the new selection with Year, Month and Day extras; Month is 0-based, as
			// received here.
			Intent intent = new Intent("SrlAppwidgetReceiver.UpdateSelectedDay");
			intent.putExtra("Year", year);
			intent.putExtra("Month", month);
			intent.putExtra("Day", day);
			
			getActivity().sendBroadcast(intent);
		}
	}

	@Override
	public void onDayLongClick(int year, int month, int day) {
		// A long press selects the day first, then opens the dialog for adding a reminder on it.
		CalendarUtil.setSelected(year, month, day);
		
		showNoteEditDialog(year, month, day);
	}

	/******************************************************************
	 * receiver
	 */
	
	protected class UpdateNoteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast redraws the current month; the intent's contents are not
			// read.
			updateCurrentMonth();
		}
	}
	
	/******************************************************************
	 * set & show
	 */

	public void setDateListener(DateChangeListener dateListener) {
		// Only one listener is kept: a new call replaces the old one, and null turns notifications
		// off.
		this.dateListener = dateListener;
	}

	public void showNoteDialog(Runnable todayAction){
		MonthItem month = getCurrentMonthItem();
		
		// getCurrentMonthItem can return null, as FinalCardCalendarFragment does before its view
		// exists; a short notice is shown instead of the dialog.
		if(month != null){
			DateSelectDialog dialog = new DateSelectDialog(getActivity(), this);
			dialog.setTodayAction(todayAction);
			dialog.setDate(month.getYear(), month.getMonth() + 1, CalendarUtil.getSelectedDay()); // month从1开始，所以要加1
			dialog.show();
		}else{
			Toast.makeText(getActivity(), R.string.nonsupport, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void openDayReminds(int year, int month, int day){
		Intent intent = new Intent(getActivity(), DayRemindsActivity.class);
		// These extras use lowercase keys, unlike the capitalized keys of the selected-day
		// broadcast.
		intent.putExtra("year", year);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		
		startActivity(intent);
	}
	
	protected void showNoteEditDialog(int year, int month, int day){
		new NewRemindDialog(getActivity(), year, month, day, false).show();
	}	
}
