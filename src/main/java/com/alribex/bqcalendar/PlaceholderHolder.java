/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.alribex.bqcalendar;

class PlaceholderHolder{
}
