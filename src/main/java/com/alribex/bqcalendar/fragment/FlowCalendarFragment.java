/*
 * Shows months as one vertically scrolling list backed by a CalendarAdapter, and keeps
 * selectedPosition as the month treated as current. selectMonth, selectToday and scrollToPosition
 * set that position directly. It is recomputed from the top visible item when scrolling stops, or
 * on resume after the date has changed, and each recompute tells dateListener the first visible
 * month and whether the current month is shown. The jumps to today or to a position run later
 * through tasks posted to the list. Methods that use listView or adapter without a check need
 * onCreateView to have run.
 */
package com.alribex.bqcalendar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.adapter.CalendarAdapter;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bquick.view.BqListView;

import java.util.Calendar;

public class FlowCalendarFragment extends CalendarFragment implements
		AbsListView.OnScrollListener {

	private int selectedPosition;// 屏幕上同时显示的日历中选中的那一个月
	private CalendarAdapter adapter;
	/**
	 * Package-private so the posted scroll tasks can call setSelection on it.
	 */
	BqListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		View view = inflater.inflate(R.layout.fragment_calendar_flow, container, false);
		listView = (BqListView) view.findViewById(R.id.list);
		listView.setOnScrollListener(this);
		listView.setDividerHeight(0);// 去掉item之间的分隔线
		listView.setVerticalScrollBarEnabled(false);
		adapter = new CalendarAdapter(getActivity());
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		com.umeng.a.b.b(getActivity(), "main_show_flow");
		// Arguments must be set, since they are read without a check; a missing ShowPosition gives
		// -1, which means open on today.
		int position = getArguments().getInt("ShowPosition", -1);
		if (position == -1) {
			selectToday();
		} else {
			scrollToPosition(position);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (CalendarUtil.isDateChanged()) {
			adapter.notifyDataSetChanged();// 刷新列表上今天的日期
			selectedPosition = findCurrentPosition();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The position is recomputed and the listener told only when the list settles, not on
			// every onScroll call.
			selectedPosition = findCurrentPosition();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void setThemeColor(int color) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateCurrentMonth() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 到指定月份
	 * 
	 * @return 是否同时显示当前月份
	 */
	@Override
	public boolean selectMonth(int year, int month) {
		// Subtracts one from month, while findCurrentPosition passes MonthItem months unchanged,
		// so month here is one above the MonthItem value.
		int position = CalendarUtil.monthIndex(year, month - 1);
		listView.requestFocusFromTouch();
		listView.smoothScrollBy(0, 0);// 停止上一次的滚动
		listView.setSelection(position);
		selectedPosition = position;
		// Checks the selected month and the one after it. For example, position 10 tests items 10
		// and 11, and any index outside the adapter is skipped.
		for (int i = selectedPosition; i < selectedPosition + 2; i++) {
			if (i >= 0 && i < adapter.getCount()) {
				MonthItem item = adapter.getMonthItem(i);
				if (item.getYear() == CalendarUtil.getCurrentYear()
						&& item.getMonth() == CalendarUtil.getCurrentMonth()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 选择今天
	 */
	@Override
	public void selectToday() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, and the same value goes to the listener below.
		CalendarUtil.setSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		listView.requestFocusFromTouch();
		listView.smoothScrollBy(0, 0);// 停止上一次的滚动
		// The jump runs later from the list's queue, but selectedPosition is set now, so
		// getCurrentMonthItem already sees today's index.
		listView.post(new ScrollToTodayTask(this));
		selectedPosition = CalendarUtil.getTodayIndex();
		// setSelection reports no scroll state, so the listener learns here that today is shown.
		if (dateListener != null) {
			dateListener.onDateChanged(c.get(Calendar.YEAR), c.get(Calendar.MONTH), true);
		}
	}

	public void scrollToPosition(int position) {
		listView.requestFocusFromTouch();
		listView.smoothScrollBy(0, 0);// 停止上一次的滚动
		listView.post(new ScrollToPositionTask(this, position));
		selectedPosition = position;
	}

	@Override
	public MonthItem getCurrentMonthItem() {
		// Returns the item at the last stored position, which can lag the screen while a scroll
		// has not yet settled.
		return adapter.getMonthItem(selectedPosition);
	}

	@Override
	public void resetMonths() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void refreshCurrentMonth(boolean updateNewDate) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void recycleMonths() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * 查找第一个可见月份的位置，并通知监听器当前月份是否可见
	 */
	private int findCurrentPosition() {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int position = -1;
		boolean show = false;
		int year = 0;
		int month = 0;
		// Walks the visible items from the top. The first item sets year, month and position, and
		// the loop stops early once the current month is found.
		for (int i = first; i <= last; i++) {
			MonthItem item = adapter.getMonthItem(i);
			if (position == -1) {
				year = item.getYear();
				month = item.getMonth();
				position = CalendarUtil.monthIndex(year, month);
			}
			if (item.getYear() == CalendarUtil.getCurrentYear()
					&& item.getMonth() == CalendarUtil.getCurrentMonth()) {
				show = true;
				break;// 当前月份可见
			}
		}
		// With nothing visible the loop never runs, so the listener gets year 0, month 0 and
		// false.
		if(dateListener != null){
			dateListener.onDateChanged(year, month, show);
		}
		// 没有可见项时返回今天所在的位置
		return position == -1 ? CalendarUtil.getTodayIndex() : position;
	}

}
