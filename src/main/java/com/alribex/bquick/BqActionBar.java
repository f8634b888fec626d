/*
 * Builds the bar entirely in code. The back area has weight 1 and takes the width left after the
 * wrap-content item container, so a long title is ellipsized instead of pushing items off.
 * ActionBarClickListener on the back area forwards to backClickListener. setBackgroundColor also
 * reports each colour to the owning activity through pageListener.
 */
package com.alribex.bquick;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alribex.bquick.util.DensityUtil;

/**
 * The bar the app draws above each screen: a back area (back arrow and title) on the left and the
 * action items on the right. A click on the back area goes to backClickListener. Each background
 * colour set is also reported to the page listener (the activity's onIndexSelected).
 */
public class BqActionBar extends LinearLayout {
	/**
	 * Package-visible so ActionBarClickListener can read it.
	 */
	View.OnClickListener backClickListener;
	/**
	 * Set by BqActivity, and null in a bar created elsewhere.
	 */
	PageIndexListener pageListener;
	private final ImageView backButton;
	private final TextView titleView;
	private final LinearLayout itemContainer;
	/**
	 * 48 dp: the height of every item and the width of icon items.
	 */
	private final int itemSize;

	public BqActionBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		itemSize = DensityUtil.dpToPx(context, 48);

		LinearLayout backArea = new LinearLayout(context);
		backArea.setOrientation(HORIZONTAL);
		backArea.setGravity(Gravity.CENTER_VERTICAL);
		backArea.setBackgroundResource(DrawableIds.btn_action_bar);
		backArea.setOnClickListener(new ActionBarClickListener(this));
		backArea.setPadding(DensityUtil.dpToPx(context, 12), 0, DensityUtil.dpToPx(context, 12), 0);

		backButton = new ImageView(context);
		backButton.setImageResource(DrawableIds.ic_action_back);
		// GONE rather than INVISIBLE, so the title moves to the left edge when the arrow is
		// hidden.
		backButton.setVisibility(GONE);
		backArea.addView(backButton, new LayoutParams(DensityUtil.dpToPx(context, 24), DensityUtil.dpToPx(context, 24)));

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		backArea.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 gives the back area all space the items leave.
		addView(backArea, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(HORIZONTAL);
		addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnBackClickListener(View.OnClickListener listener) {
		backClickListener = listener;
	}

	public void setBackButtonVisibility(boolean visible) {
		backButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	/**
	 * Replaces the items shown with these, left to right.
	 */
	public void setActionItem(BqActionBarItem... items) {
		// Cleared first, so each call replaces the items instead of adding to them.
		itemContainer.removeAllViews();
		for (BqActionBarItem item : items) {
			// Icon items are 48 dp squares. Text items are as wide as their text plus padding.
			itemContainer.addView(new BqActionBarItem.ItemView(getContext(), item),
					new LayoutParams(item.icon != null ? itemSize : LayoutParams.WRAP_CONTENT, itemSize));
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		if (pageListener != null) {
			pageListener.onPageSelected(color);
		}
	}
}
