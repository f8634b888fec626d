/*
 * An ImageView subclass that adds no behaviour of its own: every constructor calls an empty init,
 * and onDraw only defers to ImageView's drawing, so the view shows whatever drawable it is given.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MonthFlipPageView extends ImageView {
    public MonthFlipPageView(Context context) {
        super(context);
        init();
    }

    public MonthFlipPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthFlipPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
