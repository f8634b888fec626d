/*
 * Shows a help page built from twelve string resources joined into HTML, along with the app's
 * version name. versionClicks is package-visible and starts at 0. onResume sets it back to 0, and
 * the version view's GuideClickListener receives this activity.
 */
package com.alribex.bqcalendar;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class GuideActivity extends RootActivity {
	int versionClicks = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		actionBar.setBackButtonVisibility(true);

		TextView guideContent = (TextView) findViewById(R.id.guide_help);
		// Double breaks separate the sections. A single break plus two tab characters comes before
		// items 3 to 5 and items 8 to b.
		guideContent.setText(Html.fromHtml(
				getString(R.string.guide_help_0) +
						"<br /><br />" + getString(R.string.guide_help_1) +
						"<br /><br />" + getString(R.string.guide_help_2) +
						"<br />\t\t" + getString(R.string.guide_help_3) +
						"<br />\t\t" + getString(R.string.guide_help_4) +
						"<br />\t\t" + getString(R.string.guide_help_5) +
						"<br /><br />" + getString(R.string.guide_help_6) +
						"<br /><br />" + getString(R.string.guide_help_7) +
						"<br />\t\t" + getString(R.string.guide_help_8) +
						"<br />\t\t" + getString(R.string.guide_help_9) +
						"<br />\t\t" + getString(R.string.guide_help_a) +
						"<br />\t\t" + getString(R.string.guide_help_b))
		);

		PackageManager packageManager = getPackageManager();

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			TextView versionContent = (TextView) findViewById(R.id.guide_version);
			versionContent.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.guide_version).setOnClickListener(new GuideClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		versionClicks = 0;
	}
}
