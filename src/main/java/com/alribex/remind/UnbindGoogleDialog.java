/*
 * A themed confirmation dialog for unbinding the GoogleCalendar sync account. The constructor puts
 * the account label from SyncManager's proxy flag into the prompt. Pressing Unbind runs the
 * callback set with setUnbindCallback and then closes the dialog the same way Cancel does.
 */
package com.alribex.remind;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.remind.sync.SyncManager;
import com.alribex.remind.sync.SyncManager.SyncProxyType;

public class UnbindGoogleDialog extends Dialog implements View.OnClickListener {

	private Runnable dismissCallback;
	private Button unbindButton;
	private Runnable unbindCallback;

	public UnbindGoogleDialog(Context context) {
		super(context, R.style.RemindDialog);
		setContentView(R.layout.dialog_unbind_google_note);
		TextView contentText = (TextView) findViewById(R.id.content);
		SyncManager syncManager = SyncManager.getInstance();
		// The prompt is built once, here, so a flag that changes while the dialog exists does not
		// show up in it.
		contentText.setText("确认与账户 " + syncManager.getProxyFlag(SyncProxyType.GoogleCalendar) + " 解除绑定？");
		Button cancelButton = (Button) findViewById(R.id.cancel);
		unbindButton = (Button) findViewById(R.id.unbind);
		cancelButton.setOnClickListener(this);
		unbindButton.setOnClickListener(this);
		applyTheme();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dismissCallback != null) {
			dismissCallback.run();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unbind:
			// A null callback makes Unbind act like Cancel; either way the case has no break and
			// falls through to cancel().
			if (unbindCallback != null) {
				unbindCallback.run();
			}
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
		unbindButton.setTextColor(color);
	}

	public void setUnbindCallback(Runnable callback) {
		unbindCallback = callback;
	}

}
