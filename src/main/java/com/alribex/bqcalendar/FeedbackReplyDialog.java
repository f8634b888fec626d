/*
 * Shows a feedback reply in a themed dialog with cancel and OK buttons. The constructor inflates
 * the layout, finds the views, wires both buttons to onClick, and colors the title line and the OK
 * text with the theme color. OK opens FeedbackActivity and then cancels; cancel only cancels.
 */
package com.alribex.bqcalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alribex.bqcalendar.util.SettingsPrefs;

public class FeedbackReplyDialog extends Dialog implements android.view.View.OnClickListener
{
	public FeedbackReplyDialog(Context context, CharSequence reply, FeedbackReplyCallback feedbackReplyListener)
	{
		super(context, R.style.RemindDialog);

		// 保存侦听器
		replyListener= feedbackReplyListener;
		// setContentView must run before the findViewById calls below, or they find no views.
		setContentView(R.layout.dialog_feedback_reply);

		// 获取控件
		FrameLayout titleLine= (FrameLayout)findViewById(R.id.title_line);
		contentView = (TextView)findViewById(R.id.content);
		Button cancelButton = (Button)findViewById(R.id.cancel);
		okButton= (Button)findViewById(R.id.ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// 更新数据
		contentView.setText(reply);

		// 更新主题
		int themeColor= SettingsPrefs.getThemeColor();
		titleLine.setBackgroundColor(themeColor);
		okButton.setTextColor(themeColor);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (dismissCallback!=null)
		{
			dismissCallback.run();
		}
	}

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.cancel:
				cancel();
				break;
			case R.id.ok:
				// The activity is started from the dialog's context before cancel closes the
				// dialog.
				getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
				cancel();
				break;
		}
	}

	/* 内容 */
	private TextView contentView;
	/* 确定按钮 */
	private Button okButton;
	/* 侦听器 */
	private FeedbackReplyCallback replyListener;
	/* 当对话框退出时候执行的方法 */
	private Runnable dismissCallback;
}
