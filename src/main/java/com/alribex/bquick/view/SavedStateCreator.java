/*
 * Parcel creator callbacks for BqViewPager.SavedState. One rebuilds a state from a parcel with the
 * given class loader, and the other makes a typed array of the requested size.
 */
package com.alribex.bquick.view;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks<BqViewPager.SavedState> {

    @Override
    public BqViewPager.SavedState createFromParcel(Parcel parcel, ClassLoader loader) {
        return new BqViewPager.SavedState(parcel, loader);
    }

    @Override
    public BqViewPager.SavedState[] newArray(int size) {
        return new BqViewPager.SavedState[size];
    }
}
