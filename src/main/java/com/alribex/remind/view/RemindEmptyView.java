/*
 * Draws a placeholder for an empty reminder list: three translucent dots in a row through the
 * view's center, and three coloured words on a line below them. onDraw does not call super, so no
 * ImageView drawable is painted, only these shapes and the text.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alribex.bqcalendar.R;

/**
 * 提醒列表空 点状 view
 */
public class RemindEmptyView extends ImageView {

    private Paint paint;

    public RemindEmptyView(Context context) {
        super(context);
        init();
    }

    public RemindEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemindEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float x = getWidth() / 2f;
        final float y = getHeight() / 2f;

        paint.setColor(0xCCB17EC3);
        // The dots have a fixed 9-px radius and sit 36 px apart, with no scaling for screen
        // density.
        canvas.drawCircle(x, y, 9, paint);

        paint.setColor(0xCC1BA9BA);
        canvas.drawCircle(x - 36, y, 9, paint);

        paint.setColor(0xCC00C9B8);
        canvas.drawCircle(x + 36, y, 9, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // Text size comes from a dimension resource in whole pixels, and it also sets the spacing
        // between the words.
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.main_month_sub_title_text));

        paint.setColor(0xEEB17EC3);
        // With s as the text size, the words are centered at x - 2s, x and x + 2s on a baseline
        // 1.8s below center; s = 30 gives x - 60, x and x + 60, with the baseline at y + 54.
        canvas.drawText("似乎", x - 2 * paint.getTextSize(), y + 1.8f * paint.getTextSize(), paint);

        paint.setColor(0xEEF4A3A3);
        canvas.drawText("什么", x, y + 1.8f * paint.getTextSize(), paint);

        paint.setColor(0xEE00C9B8);
        canvas.drawText("没有", x + 2 * paint.getTextSize(), y + 1.8f * paint.getTextSize(), paint);
    }

}
