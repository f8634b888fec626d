/*
 * Publishes a wheel position as the argument to every registered java.util.Observable observer.
 */
package com.alribex.remind.view;

import java.util.Observable;

final class PickerObservable extends Observable {
    public final void publishValue(int position) {
        // notifyObservers does nothing unless the changed flag is set first.
        this.setChanged();
        this.notifyObservers(position);
    }
}
