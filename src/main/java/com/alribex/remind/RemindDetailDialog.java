/*
 * A reminder pop-up that shows a Remind's title, content and trigger time, shakes and vibrates to
 * draw attention, and lets the user snooze it for five minutes. show() renders the content and
 * calls startShake, which posts an AnimationStarter 5000 ms later. ShakeAnimationListener vibrates
 * at each animation start and calls startShake again at each end while shakeCount is under 50.
 * Detaching from the window clears the animation and removes the pending post, so no shake
 * outlives the dialog.
 */
package com.alribex.remind;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.remind.sync.ISyncProxy.RemindOper;
import com.alribex.remind.sync.SyncManager;
import com.alribex.remind.sync.SyncManager.SyncProxyType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemindDetailDialog extends Dialog implements View.OnClickListener {

	private static RemindDetailDialog current = null;
	private Runnable dismissCallback;
	private Runnable reRemindCallback;
	private Remind remind;
	private Button reRemindButton;
	View rootView;
	Animation shakeAnimation;
	int shakeCount;

	private Runnable shakeRunnable = new AnimationStarter(this);

	public RemindDetailDialog(Context context, Remind remind) {
		super(context, R.style.RemindDialog);
		this.remind = remind;
		setContentView(R.layout.dialog_note_detail);
		rootView = findViewById(R.id.root);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		reRemindButton = (Button) findViewById(R.id.reRemind);
		cancelButton.setOnClickListener(this);
		reRemindButton.setOnClickListener(this);
		applyTheme();
	}

	public void showRemind(Remind remind) {
		this.remind = remind;
		// Resetting the count restarts the whole series: the counts 0 to 49 each allow one more
		// shake after the first, so one remind gets at most 51 shakes.
		shakeCount = 0;
		TextView contentText = (TextView) findViewById(R.id.content);
		SimpleDateFormat sdf = new SimpleDateFormat("M.d HH:mm");
		// The trigger time, formatted as month.day hour:minute, goes in grey below a blank line.
		contentText.setText(Html.fromHtml(remind.title + "<br />" + remind.content + "<br /><br /><font color='#cccccc'>"
				+ sdf.format(new Date(BqRemindManager.getTriggerTime(remind))) + "</font>"));
		startShake();
	}

	@Override
	public void show() {
		super.show();
		current = this;
		showRemind(remind);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		rootView.clearAnimation();
		rootView.removeCallbacks(shakeRunnable);
		if (dismissCallback != null) {
			dismissCallback.run();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reRemind:
			BqRemindManager remindManager = BqRemindManager.getInstance();
			Remind newRemind = new Remind();
			// The snoozed copy comes from round-tripping the current remind through serialize and
			// parse, then moves to now plus 5 * 60 * 1000 = 300000 ms, five minutes ahead.
			newRemind.parse(remind.serialize());
			newRemind.setTime(new Date().getTime() + 5 * 60 * 1000);
			remindManager.updateRemind(remind, newRemind);
			// Only reminds with a non-empty tag go to the GoogleCalendar proxy as an Update, after
			// the old object gets the new time and copies of its own type, title, content and
			// note.
			if (!TextUtils.isEmpty(remind.tag)) {
				remind.status = remind.type;
				remind.updatedTime = newRemind.getTime();
				remind.extraKey = remind.title;
				remind.extraValue = remind.content;
				remind.extraData = remind.note;
				SyncManager syncManager = SyncManager.getInstance();
				syncManager.syncRemind(SyncProxyType.GoogleCalendar,
						remind, RemindOper.Update);
			}
			SrlApplication.getInstance().sendBroadcast(
					new Intent("BqRemindManager.APPEND_NOTE_BROADCAST"));
			if (reRemindCallback != null) {
				reRemindCallback.run();
			}
		// With no break, snoozing falls through to cancel(), so the dialog closes once the new
		// time is stored.
		case R.id.cancel:
			cancel();
			break;
		default:
			break;
		}
	}

	private void applyTheme() {
		int color = SettingsPrefs.getThemeColor();
		FrameLayout titleLine = (FrameLayout) findViewById(R.id.title_line);
		titleLine.setBackgroundColor(color);
		reRemindButton.setTextColor(color);
	}

	final void startShake() {
		rootView.clearAnimation();
		shakeAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.note_detail_dialog_shake);
		shakeAnimation
				.setAnimationListener(new ShakeAnimationListener(this));
		rootView.postDelayed(shakeRunnable, 5000);
	}

	public void setDismissCallback(Runnable callback) {
		dismissCallback = callback;
	}


}
