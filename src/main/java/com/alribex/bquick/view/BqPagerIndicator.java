/*
 * Draws a horizontal row of count indicator dots centred in the view, drawing the dot at
 * currentIndex with the selected bitmap. Each setter stores its value and calls postInvalidate,
 * which may be called from any thread.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alribex.bquick.DrawableIds;

public class BqPagerIndicator extends ImageView {
    /**
     * Defaults to three dots until setCount is called.
     */
    private int count = 3;
    private int currentIndex = 0;
    private int imageMargin = 0;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;

    public BqPagerIndicator(Context context) {
        super(context);
        loadBitmaps();
    }

    public BqPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public BqPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBitmaps();
    }

    private void loadBitmaps() {
        normalBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.ic_pager_indicator);
        selectedBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.ic_pager_indicator_selected);
    }

    public void setImageMargin(int imageMargin) {
        this.imageMargin = imageMargin;
        postInvalidate();
    }

    public void setCount(int count) {
        this.count = count;
        postInvalidate();
    }

    public void setCurrent(int current) {
        this.currentIndex = current;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        if (count > 0) {
            // Spacing uses the normal bitmap's size for every dot. Example: 3 dots 20 px wide with
            // a 10 px margin take 80 px, so in a 200 px view the dots sit at 60, 90 and 120.
            int totalWidth = imageMargin * (count - 1) + normalBitmap.getWidth() * count;
            int left = (getWidth() - totalWidth) / 2;
            int top = (getHeight() - normalBitmap.getHeight()) / 2;

            for (int i = 0; i < count; i++) {
                Bitmap bitmap = normalBitmap;
                // An index outside 0..count-1 leaves every dot unselected.
                if (i == currentIndex) bitmap = selectedBitmap;

                c.drawBitmap(bitmap, left + normalBitmap.getWidth() * i + imageMargin * i, top, null);
            }
        }
    }


}
