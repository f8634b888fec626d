/*
 * An interface with no methods: its nested enum lists the three operations a sync may carry.
 */
package com.alribex.remind.sync;

/**
 * A proxy that keeps the local reminders and an online calendar in step. Only the kind of change
 * handed to SyncManager.syncRemind is named here.
 */
public interface ISyncProxy {

	enum RemindOper {
		Insert, Update, Delete
	}

}
