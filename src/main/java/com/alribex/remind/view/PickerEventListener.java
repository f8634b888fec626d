package com.alribex.remind.view;

public interface PickerEventListener {
    void onSelected(int index, String selectedText);

    /**
     * x is the scroll direction. The shown implementations act only on -1 and 1.
     */
    void onScroll(int x);

    void onScrollStopped();
}
