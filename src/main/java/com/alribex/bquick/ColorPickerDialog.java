/*
 * Shows a dialog with a color circle and a saturation slider that each report color changes back
 * to the dialog. When one view changes, the dialog updates the other so they stay in step; a final
 * selection goes to the optional ColorSelectionCallback and then the dialog cancels itself. The
 * starting color is applied to both views when the dialog is built.
 */
package com.alribex.bquick;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.openintents.ColorCircle;
import org.openintents.ColorSlider;
import org.openintents.a;

/**
 * Color picker dialog.
 * 
 */
public class ColorPickerDialog extends Dialog implements
		a {

	/**
	 * <colorcircle> view for color picking.
     */
	private ColorCircle colorCircle;

	/**
	 * Slider view for saturation adjustment.
     */
	private ColorSlider colorSlider;

	/**
	 * text view for show help text.
     */
	private TextView descriptionView;

	/**
	 * color select call back.
     */
	private ColorSelectionCallback callback;

	/**
	 * dismiss listener.
     */
	private Runnable dismissListener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context, StyleIds.ColorPickerDialog);
		// The content view must be set before any findViewById call below, or the lookups return
		// null.
		setContentView(LayoutIds.dialog_color_picker);
		descriptionView = (TextView) findViewById(ViewIds.desc);
		setInitialColor(initialColor);
	}

	void setInitialColor(int initialColor) {
		colorCircle = (ColorCircle) findViewById(ViewIds.colorcircle);
		colorCircle.setOnColorChangedListener(this);
		colorCircle.setColor(initialColor);

		colorSlider = (ColorSlider) findViewById(ViewIds.saturation);
		colorSlider.setOnColorChangedListener(this);
		// The slider is given a range from the chosen color to black.
		colorSlider.setColors(initialColor, Color.BLACK);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dismissListener != null) {
			dismissListener.run();
		}
	}

	// org.openintents.a

	@Override
	public void a(View source, int color) {
		// Views are matched by identity: a circle change updates the slider's range, and a slider
		// change moves the circle.
		if (source == colorCircle) {
			colorSlider.setColors(color, Color.BLACK);
		} else if (source == colorSlider){
			colorCircle.setColor(color);
		}
	}

	@Override
	public void b(View source, int color) {
		// The callback is optional; the dialog cancels whether or not a callback is set.
		if (callback != null) {
			callback.onColorSelected(color);
		}
		cancel();
	}

	public void setCallback(ColorSelectionCallback callback) {
		this.callback = callback;
	}
}
