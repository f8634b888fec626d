/*
 * Declares an empty package-private class with no fields or behaviour.
 */
package com.alribex.remind.view;

class PickerPlaceholder {
}
