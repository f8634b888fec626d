/*
 * Maps layout names to their R.layout identifiers; ColorPickerDialog uses dialog_color_picker as
 * its content view.
 */
package com.alribex.bquick;

public final class LayoutIds {
    public static final int recentcolors         = R.layout.recentcolors;
    public static final int infoactivity         = R.layout.infoactivity;
    public static final int color_swatch         = R.layout.color_swatch;
    public static final int colorpicker          = R.layout.colorpicker;
    public static final int dialog_color_picker  = R.layout.dialog_color_picker;
}
