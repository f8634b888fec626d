/*
 * Maps view names to their R.id identifiers, used with findViewById. ColorPickerDialog looks up
 * colorcircle, saturation and desc in its content view, so those ids must exist in that layout.
 */
package com.alribex.bquick;

public final class ViewIds {
    public static final int button_clear_history = R.id.button_clear_history;
    public static final int background           = R.id.background;
    public static final int colorcircle          = R.id.colorcircle;
    public static final int desc                 = R.id.desc;
    public static final int value                = R.id.value;
    public static final int saturation           = R.id.saturation;
    public static final int text                 = R.id.text;
    public static final int empty_gridview_text  = R.id.empty_gridview_text;
}
