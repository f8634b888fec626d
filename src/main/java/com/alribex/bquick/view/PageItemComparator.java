/*
 * Sorts page records in ascending position order by subtracting their positions.
 */
package com.alribex.bquick.view;

import java.util.Comparator;

final class PageItemComparator implements Comparator<PageItemInfo> {

    @Override
    public int compare(PageItemInfo lhs, PageItemInfo rhs) {
        return compareByPosition(lhs, rhs);
    }

    public int compareByPosition(PageItemInfo lhs, PageItemInfo rhs) {
        return lhs.position - rhs.position;
    }
}
