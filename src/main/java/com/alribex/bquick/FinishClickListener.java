/*
 * Closes the given activity whenever the view it is attached to is clicked.
 */
package com.alribex.bquick;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final BqActivity activity;

	FinishClickListener(BqActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
