/*
 * Draws a picker column's items as a vertical stack of centred text lines, using the paint and
 * baseline from the owner's picker. layoutForHeight sets each item to 1/2.5 of the visible height.
 * It pads the top and bottom so the first and last items can reach the middle, then sets its own
 * height to fit.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

class DatePickerTextView extends TextView {

    private String[] items;
    private float itemHeight;
    private float topPadding;
    private float textY;
    private int totalHeight;
    final DatePickerScrollView owner;

    public float getItemHeight() {
        return itemHeight;
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        this.items = items;
        postInvalidate();
    }

    public int layoutForHeight(int height) {
        itemHeight = height / 2.5f;
        topPadding = (height - itemHeight) / 2f;
        textY = topPadding + owner.picker.textBaseline / 1.2f;

        // Example: a 200 px column gives 80 px items and 60 px padding, so 5 items need 60 * 2 +
        // 400 = 520 px; with no items only the padding remains.
        totalHeight = (int) (2 * topPadding + itemHeight * (items != null ? items.length : 0));
        this.setHeight(totalHeight);
        return totalHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public DatePickerTextView(DatePickerScrollView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                float x = getWidth() / 2;
                float y = textY + itemHeight * i;

                canvas.drawText(items[i], x, y, owner.picker.textPaint);
            }
        }
    }
}
