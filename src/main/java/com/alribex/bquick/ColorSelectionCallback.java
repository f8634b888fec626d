package com.alribex.bquick;

/**
 * Call back interface used to notify that a color was selected.
 * 
 */
public interface ColorSelectionCallback {

	/**
	 * Called when a color has been selected from color picker.
	 * @param color - color
     */
	public void onColorSelected(int color);

}
