/*
 * Custom view group that draws a launch screen: a light grey background, a logo centred
 * horizontally on the upper third line, and a title and subtitle stacked near the bottom edge.
 * Every constructor calls initViews, which creates the three children once. onLayout then places
 * them by hand from their measured sizes, not from layout params. Both text colours come from the
 * saved theme colour.
 */
package com.alribex.bqcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bquick.util.DensityUtil;

public class SrlLauncherView extends ViewGroup {
	private ImageView logoView;
	private TextView titleView;
	private TextView subtitleView;

	public SrlLauncherView(Context context) {
		super(context);
		initViews();
	}

	public SrlLauncherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SrlLauncherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		setBackgroundColor(0xffe5e5e5);

		logoView = new ImageView(getContext());
		logoView.setBackgroundResource(R.drawable.ic_launcher_big);
		addView(logoView);

		titleView = new TextView(getContext());
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextColor(SettingsPrefs.getThemeColor());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		titleView.setText(R.string.app_name);
		addView(titleView);

		subtitleView = new TextView(getContext());
		subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
		// The AND clears alpha bits that are not set in 0xcc, so an opaque theme colour gets alpha
		// 0xcc and the subtitle is slightly translucent, with the RGB unchanged.
		subtitleView.setTextColor(SettingsPrefs.getThemeColor() & 0xccffffff);
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		subtitleView.setText("app.example");
		addView(subtitleView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The logo may be at most 88dp square. The title and subtitle take exactly the full width,
		// with height up to their content.
		logoView.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 88), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 88), MeasureSpec.AT_MOST));
		titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.AT_MOST));
		subtitleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.AT_MOST));
		// The view takes the spec sizes as they are, whatever the spec mode.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		int logoWidth = logoView.getMeasuredWidth();
		int logoHeight = logoView.getMeasuredHeight();
		int logoLeft = (width - logoWidth) / 2;
		// Example: in a 900px-tall view with a 264px logo, logoTop is 300 - 132 = 168, so the
		// logo's centre sits on the one-third line.
		int logoTop = height / 3 - logoHeight / 2;
		logoView.layout(logoLeft, logoTop, logoLeft + logoWidth, logoTop + logoHeight);

		// The title starts 34dp above the bottom and the subtitle sits directly under it, so both
		// need to fit in those 34dp to stay inside the view.
		int titleTop = height - DensityUtil.dpToPx(getContext(), 34f);
		titleView.layout(0, titleTop, titleView.getMeasuredWidth(), titleTop + titleView.getMeasuredHeight());

		int subTitleTop = titleView.getBottom();
		subtitleView.layout(0, subTitleTop, subtitleView.getMeasuredWidth(), subTitleTop + subtitleView.getMeasuredHeight());
	}
}
