/*
 * Mutable per-page record holding the page object, its position, a scrolling flag, an offset and a
 * width factor.
 */
package com.alribex.bquick.view;

class PageItemInfo {

    Object object;
    int         position;
    boolean     scrolling;
    float       offset;
    float       widthFactor;

}
