package com.alribex.bquick;

/**
 * Maps drawable names to their R.drawable identifiers, so other classes can refer to drawables
 * through these constants. Each field takes the value of the R.drawable field with the same name,
 * so that drawable must exist in the project's resources for the class to compile.
 */
public final class DrawableIds {
    public static final int pager_mask                  = R.drawable.pager_mask;
    public static final int btn_action_bar              = R.drawable.btn_action_bar;
    public static final int gauss_image_background      = R.drawable.gauss_image_background;
    public static final int group_header_mask           = R.drawable.group_header_mask;
    public static final int ic_action_back              = R.drawable.ic_action_back;
    public static final int ic_load_clock_background    = R.drawable.ic_load_clock_background;
    public static final int ic_load_clock_point         = R.drawable.ic_load_clock_point;
    public static final int ic_pager_indicator          = R.drawable.ic_pager_indicator;
    public static final int ic_pager_indicator_selected = R.drawable.ic_pager_indicator_selected;
    public static final int ic_time_mask                = R.drawable.ic_time_mask;
    /**
     * The longer names are wrapped onto a second line; the value is still the same-named
     * R.drawable field.
     */
    public static final int action_bar_button_background_none
            = R.drawable.action_bar_button_background_none;
    public static final int action_bar_button_background_pressed
            = R.drawable.action_bar_button_background_pressed;
    public static final int color_prcker_background     = R.drawable.color_prcker_background;
    public static final int background_semi_transparent
            = R.drawable.background_semi_transparent;
    public static final int ic_launcher                 = R.drawable.ic_launcher;
}
