package com.alribex.remind.sync;

/**
 * Marks a screen that follows the sync of a proxy (see SyncManager.registerListener). The screens
 * that register declare no callback, so it has none.
 */
public interface SyncListener {
}
