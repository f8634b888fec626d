/*
 * Callback that receives a date field's text each time its value changes.
 */
package com.alribex.remind.view;

public interface DateTextListener {
    void onValueChanged(String value);
}
