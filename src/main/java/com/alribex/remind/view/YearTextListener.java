/*
 * Callback that receives a year value as a string whenever it changes.
 */
package com.alribex.remind.view;

public interface YearTextListener {
    void onValueChanged(String value);
}
