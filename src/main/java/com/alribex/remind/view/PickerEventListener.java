package com.alribex.remind.view;

public interface PickerEventListener {
    void onSelected(int index, String selectedText);

    /**
     * direction is the scroll direction. The implementations act only on -1 and 1.
     */
    void onScroll(int direction);

    void onScrollStopped();
}
