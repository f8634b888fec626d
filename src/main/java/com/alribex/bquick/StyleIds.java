/*
 * Maps two R.style identifiers; ColorPickerDialog passes its style to the Dialog constructor.
 */
package com.alribex.bquick;

public final class StyleIds {
    public static final int ColorPickerDialog = R.style.ColorPickerDialog;
    public static final int Theme_Gesture     = R.style.Theme_Gesture;
}
