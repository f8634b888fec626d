/*
 * Single-method callback receiving a page view and a float value.
 */
package com.alribex.bquick.view;

import android.view.View;

public interface PagerPageTransformer {
    void transformPage(View view, float f);
}
