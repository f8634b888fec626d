/*
 * Runs a screen that reads a year and month from its launching intent, starts HeadImageLoadTask
 * with them, and then either hands the filtered bitmap to CardHeadSaveTask or closes. The action
 * item's HeadImageClickListener receives this activity, and saveFilteredImage is package-visible
 * so callers in this package can reach it.
 */
package com.alribex.bqcalendar;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqActionBarItem;

public class CustomCardHeadImageActivity extends RootActivity implements View.OnClickListener {

	SrlImageFilterFragment imageFilterFragment;
	ProgressDialog progressDialog;

	int year;
	int month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_filter);
		actionBar.setBackButtonVisibility(true);
		actionBar.setActionItem(new BqActionBarItem(getString(R.string.custom_card_head_image_complete), null,
				new HeadImageClickListener(this)));

		findViewById(R.id.button_normal_root).setVisibility(View.GONE);
		findViewById(R.id.button_normal).setOnClickListener(this);

		year = getIntent().getIntExtra("Year", 0);
		month = getIntent().getIntExtra("Month", 0);

		new HeadImageLoadTask(this).execute(year, month);
	}

	/**
	 * imageFilterFragment must already be assigned. A null result bitmap closes the screen without
	 * saving anything.
	 */
	final void saveFilteredImage() {
		Bitmap result = imageFilterFragment.getResultBitmap();
		if (result != null) {
			new CardHeadSaveTask(this).execute(result);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_normal) {
			// Passes an empty string for this year and month, then closes without going through
			// the filter result.
			CalendarHelper.setCustomCardHeaderUrl(year, month, "");
			finish();
		}
	}
}
