/*
 * Passes a click on to the bar's backClickListener when one is set, and drops the click while it
 * is null.
 */
package com.alribex.bquick;

import android.view.View;

class ActionBarClickListener implements View.OnClickListener {
	final BqActionBar bar;
	
	ActionBarClickListener(BqActionBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View view) {
		if (bar.backClickListener != null) {
			bar.backClickListener.onClick(view);
		}
	}
}
