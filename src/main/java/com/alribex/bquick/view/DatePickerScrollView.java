/*
 * One scrolling column of a date picker. It holds a DatePickerTextView that draws every item
 * stacked at a fixed item height, so scrolling by index times item height brings that item to the
 * middle. When scrolling stops, the column snaps to the nearest item. scrollToValue instead
 * retries through DatePickerScrollHandler until layout lets the scroll land on the chosen value.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

class DatePickerScrollView extends BqScrollView implements
        ScrollListener {
    private DatePickerTextView wheel;
    private String selectedValue = "";
    /**
     * False while scrollToValue is still trying to reach selectedValue; the handler stops retrying
     * once this becomes true.
     */
    boolean settled = true;
    Handler handler = new DatePickerScrollHandler(this);
    final BqDatePicker picker;

    public DatePickerScrollView(BqDatePicker picker, Context context) {
        super(context);
        this.picker = picker;
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOnScrollListener(this);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wheel = new DatePickerTextView(this, context);
        wheel.setLayoutParams(flp);
        addView(wheel);
    }

    public void setItems(String[] items) {
        wheel.setItems(items);
    }

    public String getSelectedValue() {
        // Truncates to the item at or above the offset: with 40 px items, scrollY 95 gives index
        // 2.
        int index = (int) (getScrollY() / wheel.getItemHeight());
        String[] items = wheel.getItems();
        return items[index];
    }

    @Override
    public void onScrollPositionChanged(int l, int t) {
    }

    @Override
    public void onScrollStopped(int x, int y) {
        int scrollY = getScrollY();
        int currentIndex = (int) (scrollY / wheel.getItemHeight());
        double delta = scrollY % wheel.getItemHeight();
        // Snaps to the nearer item: with 40 px items, scrollY 95 leaves 15 and returns to 80,
        // while scrollY 110 leaves 30 and moves on to 120.
        boolean forward = delta > (wheel.getItemHeight() / 2);
        smoothScrollTo(0, (int) ((currentIndex + (forward ? 1 : 0)) * wheel.getItemHeight()));
    }

    public void scrollToValue(String value) {
        settled = false;
        selectedValue = value;
        // Keep retrying every 15 ms until the scroll position has settled on the value
        handler.sendMessageDelayed(handler.obtainMessage(-869), 15);
    }

    final void alignToSelected() {
        if (settled)
            return;

        String[] items = wheel.getItems();
        // A value that is not found falls back to the first item.
        int index = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(selectedValue)) {
                index = i;
                break;
            }
        }

        float itemHeight = wheel.getItemHeight();
        int targetY = (int) (index * itemHeight);
        scrollTo(0, targetY);

        // Before layout the item height is 0, so the target is 0 and would match at once.
        // Requiring a positive height keeps the retries going until the wheel is measured and the
        // scroll is no longer clamped short.
        if (itemHeight > 0 && targetY == getScrollY())
            settled = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight is the size from the previous layout, so the wheel is sized to the height this
        // view had then.
        wheel.layoutForHeight(getHeight());
    }
}
