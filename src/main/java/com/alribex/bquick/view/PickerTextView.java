/*
 * Draws the items of a TimePickerColumn as a stack of text lines, one per item, using the picker's
 * paint and text baseline. layoutForHeight makes each item 1/2.5 of the visible height. It adds
 * equal top and bottom padding so the end items can scroll to the centre.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

class PickerTextView extends TextView {

    private String[]    items;
    private float       itemHeight;
    private float       topPadding;
    private float       textY;
    private int         totalHeight;
    final TimePickerColumn owner;


    public float getItemHeight() {
        return itemHeight;
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        // Only stores the array; no redraw is requested here.
        this.items = items;
    }

    public int layoutForHeight(int height) {
        itemHeight = height / 2.5f;
        topPadding = ( height - itemHeight ) / 2f;
        textY = topPadding + owner.picker.textBaseline / 1.2f;

        // Example: height 250 gives 100 px items and 75 px padding, so 3 items need 150 + 300 =
        // 450 px.
        totalHeight = (int) ( 2 * topPadding + itemHeight * ( items != null ? items.length : 0 ) );
        this.setHeight(totalHeight);
        return totalHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public PickerTextView(TimePickerColumn owner, Context context) {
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
