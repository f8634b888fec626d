/*
 * Quintic ease-out that returns 1 + (t - 1)^5, so 0 maps to 0, 1 maps to 1 and 0.5 maps to
 * 0.96875.
 */
package com.alribex.bquick.view;

import android.view.animation.Interpolator;

final class QuintOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * (t * t * t * t) + 1.0f;
    }
}
