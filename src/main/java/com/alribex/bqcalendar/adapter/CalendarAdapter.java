/*
 * Supplies one view per month from CalendarUtil's shared month list, in one of two layouts fixed
 * at construction. In calendar mode each row shows a zero-padded month number and the year in the
 * theme color, a week title, and a MonthView filled with lunar texts, the current selection,
 * reminders and a shared click broadcaster. Otherwise each row is a FlowMonthPageView that
 * receives the MonthItem and is refreshed. Rows are recycled through a CalendarViewHolder tag,
 * which works because calendarMode is set only in the constructor.
 */
package com.alribex.bqcalendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.FlowMonthPageView;
import com.alribex.bqcalendar.view.MonthView;
import com.alribex.bqcalendar.view.MonthWeekTitleView;

public class CalendarAdapter extends BaseAdapter{
	private Context context = null;
	private boolean calendarMode = false;
	
	public CalendarAdapter(Context context){
		this(context, false);
	}
	
	public CalendarAdapter(Context context, boolean calendarMode){
		super();
		
		this.context = context;
		this.calendarMode = calendarMode;
	}
	
	@Override
	public int getCount() {
		// Reads CalendarUtil's list on every call, so the adapter keeps no copy of its own.
		return CalendarUtil.getMonths().size();
	}

	public MonthItem getMonthItem(int position){
		return CalendarUtil.getMonths().get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getMonthItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarViewHolder holder = null;
		
		if(convertView == null){
			holder = new CalendarViewHolder();
			
			View rootView = null;
			
			// Only the holder fields for the chosen layout are filled; the others stay null.
			if(calendarMode){
				rootView = LayoutInflater.from(context).inflate(R.layout.view_main_month_content_calendar, null);
				
				holder.title = (TextView)rootView.findViewById(R.id.title);
				holder.subTitle = (TextView)rootView.findViewById(R.id.sub_title);
				holder.weekTitle = (MonthWeekTitleView)rootView.findViewById(R.id.week);
				holder.monthView = (MonthView)rootView.findViewById(R.id.items);
			}else{
				rootView = LayoutInflater.from(context).inflate(R.layout.view_main_month_content, null);
				
				holder.flowPage = (FlowMonthPageView)rootView;
			}
			
			rootView.setTag(holder);
			convertView = rootView;
		}else{
			holder = (CalendarViewHolder)convertView.getTag();
		}
		
		MonthItem month = getMonthItem(position);
		
		if(calendarMode){
			int year = month.getYear();
			// getMonth is 0-based, so one is added for display; for example March, 2, becomes 3.
			int monthIndex = month.getMonth() + 1;
			
			String yearText = String.format("%d", year);
			// Months below 10 get a leading zero: 3 shows as 03, while 11 stays 11.
			String monthText = String.format(monthIndex < 10 ? "0%d" : "%d", monthIndex);
			
			holder.title.setText(monthText);
			holder.title.setTextColor(SettingsPrefs.getThemeColor());
			holder.subTitle.setText(yearText);
			holder.subTitle.setTextColor(SettingsPrefs.getThemeColor());
			
			holder.weekTitle.refreshColors();
			holder.weekTitle.setShowBottomLine(false);
			
			holder.monthView.setOnItemClickListener(CalendarUtil.getListenerBroadcaster());
			// The MonthView's current lunar info is passed back into loadTexts together with this
			// row's year and month.
			holder.monthView.setLunarInfo(CalendarUtil.loadTexts(month.getYear(), month.getMonth(), holder.monthView.getLunarInfo()));
			// The selected date comes from CalendarUtil, so every month page marks the same day.
			holder.monthView.setDate(month.getYear(), month.getMonth(), 
					CalendarUtil.getSelectedYear(), CalendarUtil.getSelectedMonth(), CalendarUtil.getSelectedDay());
			holder.monthView.setReminds(SrlApplication.getReminds(month.getYear(), month.getMonth()));
			holder.monthView.refreshColors();
		}else{
			holder.flowPage.setMonthItem(month);
			holder.flowPage.refresh();
		}
		
		return convertView;
	}

}
