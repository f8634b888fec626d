/*
 * Stand-in for the OpenIntents colour picker's listener (org.openintents.a), which no registry
 * serves. Own code, written from ColorPickerDialog's use of it.
 */
package org.openintents;

import android.view.View;

/**
 * Told by ColorCircle and ColorSlider about the colour under the finger.
 */
public interface a {

    /** The colour shown by the view changed while the finger moves. */
    void a(View view, int color);

    /** The colour was picked (a tap on the circle's centre). */
    void b(View view, int color);
}
