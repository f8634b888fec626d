/*
 * Dialog for writing a new remind or note for a chosen date. The constructor sizes the dialog,
 * binds the views and turns the remind switch on, then calls setDate, which hides the switch and
 * forces note mode for days before today. On complete, the typed text is split into title and
 * content and stamped with the date, plus the picker's hour and minute if the switch is on. The
 * entry is saved through BqRemindManager, pushed to the sync proxy when a sync flag exists, and
 * announced by broadcast. The search button and showWithDatePicker open SelectDateActivity, whose
 * picks come back through onDayClick or onDayLongClick and call setDate again.
 */
package com.alribex.remind;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SelectDateActivity;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.OnPageCallback;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.bquick.MonthDay;
import com.alribex.bquick.util.DensityUtil;
import com.alribex.remind.sync.ISyncProxy.RemindOper;
import com.alribex.remind.sync.SyncManager;
import com.alribex.remind.sync.SyncManager.SyncProxyType;
import com.alribex.remind.view.NewRemindCompleteButton;
import com.alribex.remind.view.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewRemindDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnPageCallback {

	/**
	 * Run when the dialog detaches from its window, which covers the cancel after saving as well
	 * as any other dismissal.
	 */
	private Runnable onDismissListener;
	private TimePicker timePicker;
	/**
	 * The selected date, with a zero-based month. It is set only through setDate and read when
	 * saving and when reopening the date picker.
	 */
	private int year, month, day;
	private TextView remindTip;
	private CheckBox remindSwitch;
	private EditText inputEdit;
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (onDismissListener != null) {
			onDismissListener.run();
		}
	}
	
	public NewRemindDialog(Context context, int year, int month, int day, boolean showSearchButton) {
		
		super(context, R.style.NewNoteDialog);
		
		setContentView(R.layout.dialog_new_note);
		
		RelativeLayout root = (RelativeLayout) this.findViewById(R.id.root);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The dialog takes the screen's shorter side minus 4 dp on each side, at a 4:3 ratio. On a
		// 1080 by 1920 screen where 4 dp is 12 px, the width is 1056 and the height is 792.
		int width = Math.min(dm.widthPixels, dm.heightPixels) - (DensityUtil.dpToPx(context, 4) * 2);
		int height = width * 3 / 4;
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		
		root.setLayoutParams(params);
		
		ImageButton searchButton = (ImageButton) findViewById(R.id.search);
		searchButton.setOnClickListener(this);
		searchButton.setVisibility(showSearchButton ? View.VISIBLE :View.GONE);
		
		inputEdit = ((EditText)findViewById(R.id.input));
		remindTip = (TextView) findViewById(R.id.remind_tip);
		timePicker = (TimePicker) findViewById(R.id.remind_time_picker);
		remindSwitch = (CheckBox) findViewById(R.id.remind_switch);
		// The listener is attached before setChecked(true), so the change from the default
		// unchecked state runs onCheckedChanged and fills the picker with now plus five minutes.
		remindSwitch.setOnCheckedChangeListener(this);
		remindSwitch.setChecked(true);
		findViewById(R.id.complete).setOnClickListener(this);
		
		// applyTheme and setDate both use the view fields, so they come after the lookups; setDate
		// may then uncheck the switch for a past date.
		this.applyTheme();
		
		this.setDate(year, month, day);
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.complete:
			
			String content = ((EditText)(this.findViewById(R.id.input))).getText().toString();
			if (!DensityUtil.isBlank(content)) {
				String text = content;
				String title = "";
				// A text with a line break uses its first line as the title and the rest as the
				// content, so "Buy\nmilk\neggs" gives the title "Buy" and the content
				// "milk\neggs". Without a break, the first 8 characters become the title, so
				// "abcdefghij" gives "abcdefgh" and "ij". split drops trailing empty strings, so a
				// text whose only break is at the end counts as one line.
				String[] lines = text.split("\n");
				if (lines.length > 1) {
					title = lines[0];
					content = text.substring(title.length() + 1);
				} else {
					if (text.length() > 8) {
						title = text.substring(0, 8);
						content = text.substring(8);
					} else {
						title = text;
						content = "";
					}
				}
				
				Calendar calendar = Calendar.getInstance();
				// set(year, month, day) leaves the current clock time in place, so a note keeps
				// the moment it was saved. Only reminds get the picker's hour and minute, with
				// seconds and milliseconds zeroed.
				calendar.set(year, month, day);
				if (remindSwitch.isChecked()) {
					// The picker's time is split on the colon into hour, then minute, so "09:30"
					// gives 9 and 30.
					String[] times = timePicker.getTime().split(":");
					int hour = Integer.valueOf(times[0]);
					int minute = Integer.valueOf(times[1]);
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
				}
				
				Remind remind = new Remind();
				// 1 = remind, 0 = note
				remind.type = remindSwitch.isChecked() ? 1 : 0;
				remind.setTime(calendar.getTime().getTime());
				remind.title = title;
				remind.content = content;
				SyncManager sync = SyncManager.getInstance();
				// An empty flag leaves the remind local. A non-empty flag is kept as the tag,
				// which later decides whether a deletion is synced too.
				remind.tag = sync.getProxyFlag(SyncProxyType.GoogleCalendar);
				
				BqRemindManager.getInstance().addRemind(remind);
				
				if (!TextUtils.isEmpty(remind.tag)) {
					// 同步
					sync.syncRemind(SyncProxyType.GoogleCalendar, remind, RemindOper.Insert);
				}
				
				// RemindsActivity registers for this action, so open lists are told about the new
				// entry.
				SrlApplication.getInstance().sendBroadcast(new Intent("BqRemindManager.APPEND_NOTE_BROADCAST"));
				
				this.cancel();
				
			} else {
				Toast toast = Toast.makeText(this.getContext(), this.getContext().getString(R.string.new_note_dialog_remind_null_tip), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(this.getContext(), 180));
				toast.show();
			}
			
			break;
			
		case R.id.search:
			
			// The picked date comes back through onDayClick or onDayLongClick.
			SelectDateActivity.launch(this.getContext(), year, month, day, this);
			
			break;
			
		}
		
	}
	
	/**
	 * Stores the date, writes the subtitle, and switches between note mode and remind mode by
	 * comparing the date's midnight with today's midnight.
	 */
	private void setDate(int year, int month, int day) {
		
		this.year = year;
		this.month = month;
		this.day = day;
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(this.year, this.month, this.day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		String monthText, dayText;
		
		TextView subTitleText = ((TextView) this.findViewById(R.id.sub_title));
		// If MonthDay throws for this date, the subtitle falls back to the date and weekday only.
		try {
			MonthDay md = new MonthDay(calendar.getTime());
			monthText = md.getMonthText();
			dayText = md.getDayText();
			
			subTitleText.setText(Html.fromHtml(CalendarHelper.formatDate(this.year, this.month, this.day) + " " + CalendarHelper.getWeekName(calendar.get(Calendar.DAY_OF_WEEK) - 1) + " (" + monthText + "\u6708" + dayText + ")"));
		} catch (Exception e) {
			
			subTitleText.setText(Html.fromHtml(CalendarHelper.formatDate(this.year, this.month, this.day) + " " + CalendarHelper.getWeekName(calendar.get(Calendar.DAY_OF_WEEK) - 1)));
		}
		
		TextView rightTitleText = (TextView) this.findViewById(R.id.title);
		
		//判断是记事还是提醒，因为选日期后，可能选择过去的日期，不设提醒
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long today = calendar.getTime().getTime();
		calendar = Calendar.getInstance();
		calendar.set(this.year, this.month, this.day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long selectedDay = calendar.getTime().getTime();
		// Only days strictly before today force note mode; today itself still allows a remind.
		// Unchecking here also fires onCheckedChanged, which hides the picker. Checking fires it
		// only if the switch was off, and then it resets the picker to now plus five minutes.
		long diff = selectedDay - today;
		
		if (diff < 0) {
			this.inputEdit.setHint(Html.fromHtml("输入记事内容<br />换行后，第一行为标题，其余为内容"));
			rightTitleText.setText(R.string.new_note_dialog_title1);
			this.remindTip.setVisibility(View.GONE);
			this.timePicker.setVisibility(View.GONE);
			this.remindSwitch.setVisibility(View.GONE);
			this.remindSwitch.setChecked(false);
		} else {
			this.inputEdit.setHint(Html.fromHtml("输入提醒内容<br />换行后，第一行为标题，其余为内容"));
			rightTitleText.setText(R.string.new_note_dialog_title);
			this.remindTip.setVisibility(View.VISIBLE);
			this.timePicker.setVisibility(View.VISIBLE);
			this.remindSwitch.setVisibility(View.VISIBLE);
			this.remindSwitch.setChecked(true);
		}
		
	}
	
	private void applyTheme() {
		
		int color = SettingsPrefs.getThemeColor();
		
		FrameLayout titleLine = (FrameLayout) this.findViewById(R.id.title_line);
		
		NewRemindCompleteButton completeButton = (NewRemindCompleteButton) this.findViewById(R.id.complete);
		
		titleLine.setBackgroundColor(color);
		completeButton.setColor(color);
		remindSwitch.setButtonDrawable(CalendarHelper.createDefaultCheckDrawable(this.getContext()));
		remindSwitch.setTextColor(color);
		remindTip.setTextColor(color);
		timePicker.setTextColor(color);
		
	}
	
	public void setOnDismissListener(Runnable callback) {
		this.onDismissListener = callback;
	}
	
	/**
	 * Remind mode sets the picker to five minutes from now, so a switch turned on at 14:58 shows
	 * 15:03. Note mode hides the picker, and onClick then ignores the time.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (isChecked) {
			this.inputEdit.setHint(Html.fromHtml("输入提醒内容<br />换行后，第一行为标题，其余为内容"));
			((TextView)this.findViewById(R.id.title)).setText(R.string.new_note_dialog_title);
			
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE, 5);
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			
			this.timePicker.setVisibility(View.VISIBLE);
			this.timePicker.setTime(sdf.format(calendar.getTime()));
			
			((TextView)this.findViewById(R.id.remind_tip)).setText(this.getContext().getString(R.string.new_note_dialog_remind_open));
		} else {
			this.inputEdit.setHint(Html.fromHtml("输入记事内容<br />换行后，第一行为标题，其余为内容"));
			((TextView)this.findViewById(R.id.title)).setText(R.string.new_note_dialog_title1);
			
			this.timePicker.setVisibility(View.GONE);
			
			((TextView)this.findViewById(R.id.remind_tip)).setText(this.getContext().getString(R.string.new_note_dialog_remind_close));
		}
		
	}

	/**
	 * Both kinds of click on a day are handled alike: the date is applied, then the soft keyboard
	 * is toggled.
	 */
	@Override
	public void onDayClick(int year, int month, int day) {
		
		this.setDate(year, month, day);
		
		this.toggleKeyboard();
	}

	@Override
	public void onDayLongClick(int year, int month, int day) {
		
		this.setDate(year, month, day);
		
		this.toggleKeyboard();
	}
	
	/**
	 * With pickDate set, the date picker opens right after the dialog is shown.
	 */
	public void showWithDatePicker(boolean pickDate) {
		
		// The dialog is shown first and is passed as the callback, so the date chosen in
		// SelectDateActivity updates this dialog through onDayClick or onDayLongClick.
		this.show();
		
		if (pickDate) {
			//打开日期选择器
			SelectDateActivity.launch(this.getContext(), year, month, day, this);
		}
		
	}
	
	private void toggleKeyboard() {
		
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
		// the result depends on the keyboard's state at the time.
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);
		
	}

}
