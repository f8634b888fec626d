/*
 * Keeps an action's data apart from its view. The spinning flag records a requested animation, so
 * an ItemView built later starts spinning at construction. start and stop act on whichever
 * ItemView was built last for the item.
 */
package com.alribex.bquick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alribex.bquick.util.DensityUtil;

/**
 * One action of the action bar: a text or an icon with its click listener. The bar shows it as an
 * ItemView; startAnimation spins that view until stopAnimation.
 */
public class BqActionBarItem {
	final String text;
	final Bitmap icon;
	final View.OnClickListener listener;
	/**
	 * Set by the ItemView constructor. A newer ItemView replaces the older one here.
	 */
	private ItemView itemView;
	private boolean spinning;

	public BqActionBarItem(String text, Bitmap icon, View.OnClickListener listener) {
		this.text = text;
		this.icon = icon;
		this.listener = listener;
	}

	/**
	 * May be called before any view exists; the flag then takes effect when an ItemView is built.
	 */
	public void startAnimation() {
		spinning = true;
		if (itemView != null) {
			itemView.startSpin();
		}
	}

	public void stopAnimation() {
		spinning = false;
		if (itemView != null) {
			itemView.stopAnimation();
		}
	}

	/**
	 * Child 0 is the pressed-state background, child 1 the icon (or the text when there is no
	 * icon). Only child 1 spins.
	 */
	public static class ItemView extends FrameLayout {
		private final View content;

		public ItemView(Context context, BqActionBarItem item) {
			super(context);
			View background = new View(context);
			background.setBackgroundResource(DrawableIds.btn_action_bar);
			addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			if (item.icon != null) {
				ImageView image = new ImageView(context);
				image.setImageBitmap(item.icon);
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				content = image;
			} else {
				TextView label = new TextView(context);
				label.setText(item.text);
				label.setTextColor(Color.WHITE);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				label.setGravity(Gravity.CENTER);
				int padding = DensityUtil.dpToPx(context, 12);
				label.setPadding(padding, 0, padding, 0);
				content = label;
			}
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			setOnClickListener(item.listener);
			// Lets later start and stop calls on the item reach this view.
			item.itemView = this;
			if (item.spinning) {
				startSpin();
			}
		}

		public void startSpin() {
			RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			spin.setDuration(1000);
			// Repeats until clearAnimation in stopAnimation.
			spin.setRepeatCount(Animation.INFINITE);
			spin.setInterpolator(new LinearInterpolator());
			// Only the content turns. The background behind it stays still.
			content.startAnimation(spin);
		}

		public void stopAnimation() {
			content.clearAnimation();
		}
	}
}
