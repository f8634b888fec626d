/*
 * Lists months for picking a date and closes its activity once a day is tapped or long pressed.
 * onCreateView builds the list and jumps to today, then onViewCreated jumps to the month given by
 * the Year and Month arguments. While resumed, the fragment is a CalendarUtil page listener. Each
 * day event records the selection in CalendarUtil, goes on to the callback set through setCallback
 * if there is one, and then finishes the activity.
 */
package com.alribex.bqcalendar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.adapter.CalendarAdapter;
import com.alribex.bqcalendar.util.CalendarUtil;
import com.alribex.bqcalendar.util.MonthItem;
import com.alribex.bqcalendar.view.OnPageCallback;
import com.alribex.bquick.view.BqListView;

public class SelectDateFragment extends Fragment implements OnPageCallback {

	private CalendarAdapter adapter;
	private OnPageCallback listener;
	private BqListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View view = inflater.inflate(R.layout.fragment_select_date, container, false);
		listView = (BqListView) view.findViewById(R.id.result_list);
		listView.setDividerHeight(0);// 去掉item之间的分隔
		listView.setVerticalScrollBarEnabled(false);
		adapter = new CalendarAdapter(getActivity(), true);
		listView.setAdapter(adapter);
		// Jumps to today first; onViewCreated then moves to the month from the arguments.
		listView.smoothScrollBy(0, 0);
		listView.requestFocusFromTouch();
		listView.setSelection(CalendarUtil.getTodayIndex());
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// A missing Year or Month defaults to 0, but the arguments Bundle itself must be set.
		int position = CalendarUtil.monthIndex(args.getInt("Year", 0), args.getInt("Month", 0));
		setSelectedPosition(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so only this fragment's resumed span receives page
		// callbacks.
		CalendarUtil.addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		CalendarUtil.removeListener(this);
	}

	@Override
	public void onDayClick(int year, int month, int day) {
		CalendarUtil.setSelected(year, month, day);
		if (listener != null) {
			listener.onDayClick(year, month, day);
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public void onDayLongClick(int year, int month, int day) {
		CalendarUtil.setSelected(year, month, day);
		if (listener != null) {
			listener.onDayLongClick(year, month, day);
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	public void setCallback(OnPageCallback listener) {
		this.listener = listener;
	}

	public CalendarAdapter getAdapter() {
		return adapter;
	}

	public int getVisiblePosition() {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int position = -1;
		// Reads only a non-empty visible range. Otherwise position stays -1 and today's index is
		// returned.
		if (first <= last) {
			MonthItem item = adapter.getMonthItem(first);
			position = CalendarUtil.monthIndex(item.getYear(), item.getMonth());
		}
		return position == -1 ? CalendarUtil.getTodayIndex() : position;
	}

	public void setSelectedPosition(int position) {
		listView.setSelection(position);
	}

}
