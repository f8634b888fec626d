/*
 * Rebuilds BqRemindManager.Remind objects from a Parcel through their Parcel constructor and
 * allocates typed Remind arrays. Because the Creator type is raw, the interface methods return
 * Object.
 */
package com.alribex.bquick;

import android.os.Parcel;
import android.os.Parcelable;

final class RemindCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createRemind(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newRemindArray(size);
    }

    public BqRemindManager.Remind createRemind(Parcel parcel) {
        return new BqRemindManager.Remind(parcel);
    }

    public BqRemindManager.Remind[] newRemindArray(int size) {
        return new BqRemindManager.Remind[size];
    }
}
