/*
 * Orders IntPair values by first, then by second, by packing each pair into first*100 + second.
 */
package com.alribex.bquick;

import java.util.Comparator;

class RemindOrderComparator implements Comparator {

    final BqRemindManager manager;

    RemindOrderComparator(BqRemindManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareKeys((IntPair) obj1, (IntPair) obj2);
    }

    public int compareKeys(IntPair left, IntPair right) {
        // (2,99) gives 299 and sorts before (3,5) at 305; a second of 100 or more spills into the
        // next first, so (2,100) ties with (3,0).
        int leftKey = left.first * 100 + left.second;
        int rightKey = right.first * 100 + right.second;
        return leftKey - rightKey;
    }

}
