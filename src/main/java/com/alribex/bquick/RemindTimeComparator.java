/*
 * Orders reminders earliest first by the trigger time BqRemindManager.computeTriggerTime works out
 * for the chosen field.
 */
package com.alribex.bquick;

import java.util.Comparator;

final class RemindTimeComparator implements Comparator {

    final int sortField;

    RemindTimeComparator(int field) {
        sortField = field;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareTime((BqRemindManager.Remind) obj1, (BqRemindManager.Remind) obj2);
    }

    public int compareTime(BqRemindManager.Remind left, BqRemindManager.Remind right) {
        long value = BqRemindManager.computeTriggerTime(sortField, left) - BqRemindManager.computeTriggerTime(sortField, right);
        // The long difference is reduced to its sign, since casting it to int could drop high bits
        // and flip the order.
        return value == 0 ? 0 : (value > 0 ? 1 : -1);
    }
}
