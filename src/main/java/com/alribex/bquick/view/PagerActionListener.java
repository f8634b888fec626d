/*
 * Callback with one method for a selected position and one for clearing.
 */
package com.alribex.bquick.view;

public interface PagerActionListener {
    void onSelect(int position);

    void onClear();
}
