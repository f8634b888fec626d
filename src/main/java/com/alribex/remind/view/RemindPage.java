/*
 * Builds one page of the reminds view for a given state: a colored title chosen by that state, a
 * list of reminds that gives way to an empty view, and a checkbox that marks the state as the
 * default. The default is a single int in RemindsFlipView.prefs under "DefaultState", with -1
 * meaning none, and each page registers with RemindsFlipView.stateObservable when constructed.
 * Ticking or unticking a box stores and publishes the new value, and every page's update then
 * redraws its own box against it.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqRemindManager.Remind;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

final class RemindPage implements CompoundButton.OnCheckedChangeListener,Observer{

	public RemindPage(Context context,int state){
		RemindsFlipView.stateObservable.addObserver(this);
		
		this.view=LayoutInflater.from(context).inflate(R.layout.view_remind_page_view,null);
		this.remindList=(RemindListView) view.findViewById(R.id.list);
		this.emptyView=(RemindEmptyView) view.findViewById(R.id.empty);
		this.tagView=(RemindItemTagView) view.findViewById(R.id.state);
		this.titleView=(TextView) view.findViewById(R.id.title);
		this.defaultSwitch=(CheckBox) view.findViewById(R.id.default_show_switch);
		int bgcolor=tagView.getStateBgColor();
		// An unset default reads as -1.
		boolean checked=RemindsFlipView.prefs.getInt("DefaultState", -1)==state;
		tagView.setState(state);
		titleView.setTextColor(bgcolor);
		Resources resources=titleView.getResources();
		String headStr;
		switch(state){
		case 1:
			headStr=resources.getString(R.string.note_detail_reminded_header);
			break;
		case 2:
			headStr=resources.getString(R.string.note_detail_note_header);
			break;
		default:
			headStr=resources.getString(R.string.note_detail_remind_header);
			break;
		}
		titleView.setText(headStr);
		defaultSwitch.setOnCheckedChangeListener(this);
		defaultSwitch.setButtonDrawable(checked?CalendarHelper.createCheckDrawable(defaultSwitch.getContext(),bgcolor):CalendarHelper.createCheckDrawable(defaultSwitch.getContext(),0xff999999));
		defaultSwitch.setTextColor(checked?bgcolor:0xff999999);
		// The listener is already attached, so turning the box on here calls onCheckedChanged,
		// which writes nothing because the stored default already equals this state.
		defaultSwitch.setChecked(checked);
	}
	
	private RemindListView remindList;
	private RemindEmptyView emptyView;
	private RemindItemTagView tagView;
	private TextView titleView;
	private CheckBox defaultSwitch;
	private View view;
	
	public void setYear(int year){
		remindList.setYear(year);
	}
	
	public View getView(){
		return view;
	}
	
	/**
	 * Null or empty input clears the list and shows the empty view instead.
	 */
	public void setReminds(LinkedList<Remind> reminds){
		if(reminds!=null && reminds.size()>0){
			remindList.setReminds(reminds);
			remindList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		}else{
			remindList.setReminds(null);
			remindList.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int state=tagView.getState();
		int defaultState=RemindsFlipView.prefs.getInt("DefaultState", -1);
		int newState=-1;
		if(isChecked){
			newState=state;
		}
		// Writes only when the box disagrees with the stored default. Example: stored 2, and this
		// page of state 1 gets ticked: 1 is stored and published, page 2's update unticks its box,
		// and that box's own callback finds stored 1 differs from 2 and does nothing.
		if((defaultState==state && !isChecked)
				|| (defaultState!=state && isChecked)){
			RemindsFlipView.prefs.edit().putInt("DefaultState", newState).apply();
			RemindsFlipView.stateObservable.publishValue(newState);
		}
	}

	@Override
	public void update(Observable observe, Object data) {
		// Notifications that carry no Integer are ignored.
		if(data==null)return;
		if(data instanceof Integer){
			int newState=(Integer)data;
			int bgcolor=tagView.getStateBgColor();
			boolean checked=tagView.getState()==newState;
			defaultSwitch.setButtonDrawable(checked?CalendarHelper.createCheckDrawable(defaultSwitch.getContext(),bgcolor):CalendarHelper.createCheckDrawable(defaultSwitch.getContext(),0xff999999));
			defaultSwitch.setTextColor(checked?bgcolor:0xff999999);
			defaultSwitch.setChecked(checked);
		}
	}
}
