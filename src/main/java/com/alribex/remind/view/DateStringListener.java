/*
 * Callback that receives a date value as a string whenever it changes.
 */
package com.alribex.remind.view;

public interface DateStringListener {
    void onValueChanged(String value);
}
