/*
 * Collects typed feedback and submits it. sendFeedback trims the text and shows a warning when
 * nothing is left; otherwise it passes the text and feedbackListener to a conversation object,
 * thanks the user and closes.
 */
package com.alribex.bqcalendar;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.alribex.bquick.BqActionBarItem;
import com.alribex.bquick.util.DensityUtil;
import com.umeng.fb.c_2;

public class FeedbackActivity extends RootActivity {

	private EditText inputView;
	private c_2 feedbackListener = new FeedbackSyncListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		actionBar.setBackButtonVisibility(true);
		actionBar
				.setActionItem(new BqActionBarItem(getString(R.string.feedback_complete), null, new FeedbackClickListener(this)));
		inputView = (EditText) findViewById(R.id.input_feedback);
		inputView.requestFocus();
	}

	final void sendFeedback() {
		String content = inputView.getText().toString().trim();
		if (DensityUtil.isEmpty(content)) {
			Toast toast = Toast.makeText(this, R.string.feedback_complete_null_tip, Toast.LENGTH_SHORT);
			// Places the warning at the top, centered horizontally and 100 dp down, converted to
			// pixels for this screen.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dpToPx(this, 100.0F));
			toast.show();
		} else {
			com.umeng.fb.c.a conversation = new com.umeng.fb.a_2(this.getApplication()).b();
			conversation.a(content);
			conversation.a(feedbackListener);
			// The thanks toast and finish run as soon as these calls return; they do not wait for
			// feedbackListener.
			Toast.makeText(this, R.string.send_feedback_thanks, Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
