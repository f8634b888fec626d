/*
 * Confirmation dialog for deleting one remind or note. It shows the title, the escaped content and
 * the time. On confirm it removes the remind from the manager and mirrors the deletion to the sync
 * proxy when the remind carries a tag. It then sends the deletion broadcast that RemindsActivity
 * registers for.
 */
package com.alribex.remind;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.BqRemindManager;
import com.alribex.remind.sync.ISyncProxy.RemindOper;
import com.alribex.remind.sync.SyncManager;
import com.alribex.remind.sync.SyncManager.SyncProxyType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeleteRemindDialog extends Dialog implements View.OnClickListener {
	
	private BqRemindManager.Remind remind;
	private Button deleteButton;
	private Runnable onDismissListener;
	private Runnable onDeleteListener;
	
	public DeleteRemindDialog(Context context, BqRemindManager.Remind remind) {
		
		super(context, R.style.RemindDialog);
		
		this.remind = remind;
		
		this.setContentView(R.layout.dialog_delete_note);
		
		TextView titleText = (TextView) this.findViewById(R.id.title);
		// Type 0 is a note; every other type gets the remind title.
		if (remind.type != 0) {
			titleText.setText("删除提醒");
		} else {
			titleText.setText("删除记事");
		}
		
		TextView content = (TextView) this.findViewById(R.id.content);
		
		// Shows the computed trigger time, or a note's own time, for example "3.7 09:05". The
		// user's text is escaped, its line breaks kept.
		SimpleDateFormat sdf = new SimpleDateFormat("M.d HH:mm");
		content.setText(
				Html.fromHtml(
						TextUtils.htmlEncode(remind.title) + "<br />"
								+ TextUtils.htmlEncode(remind.content).replace("\n", "<br />") + "<br /><br />"
								+ "<font color='#cccccc'>" + sdf.format(new Date(remind.type == 0 ? remind.getTime() : BqRemindManager.getTriggerTime(remind))) + "</font>"));
		
		Button cancelButton = (Button) this.findViewById(R.id.cancel);
		deleteButton = (Button) this.findViewById(R.id.delete);
		
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		this.applyTheme();
		
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (onDismissListener != null) {
			onDismissListener.run();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Cancel only closes the dialog; nothing is removed.
			this.cancel();
			break;
		case R.id.delete:
			// The order is: local removal first, then the sync delete only for a non-empty tag,
			// then the broadcast and the optional callback, and closing the dialog last.
			BqRemindManager.getInstance().removeRemind(remind);
			if (!TextUtils.isEmpty(remind.tag)) {
				//同步
				SyncManager sync = SyncManager.getInstance();
				sync.syncRemind(SyncProxyType.GoogleCalendar, remind, RemindOper.Delete);
			}
			SrlApplication.getInstance().sendBroadcast(new Intent("BqRemindManager.DELETED_NOTE_BROADCAST"));
			if (onDeleteListener != null) {
				onDeleteListener.run();
			}
			this.cancel();
			break;
		}
	}
	
	/**
	 * Reads deleteButton, so it has to run after the constructor assigns that field.
	 */
	private void applyTheme() {
		
		int color = SettingsPrefs.getThemeColor();
		
		FrameLayout titleLine = (FrameLayout) this.findViewById(R.id.title_line);
		titleLine.setBackgroundColor(color);
		deleteButton.setTextColor(color);
		
	}
	
}
