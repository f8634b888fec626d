/*
 * A lazily created singleton whose methods are all inert: the getters return constants and the
 * commands do nothing, so they may be called in any order, any number of times, with no effect on
 * one another.
 */
package com.alribex.remind.sync;

import android.app.Activity;

import com.alribex.bquick.BqRemindManager.Remind;

/**
 * The Google Calendar sync of the reminds. Google account sign-in and Google Calendar are a
 * sign-in service and a server that this class does not reach: it never binds an account, so
 * getAccountName and getProxyFlag answer "", every remind is stored locally only (its tag stays
 * empty), no sync ever runs, and so no listener is ever told anything.
 */
public class SyncManager {

	public enum SyncProxyType {
		GoogleCalendar
	}

	private static SyncManager instance;

	/**
	 * Synchronized so that two threads calling at once still get the one instance, which the first
	 * call creates.
	 */
	public static synchronized SyncManager getInstance() {
		if (instance == null) {
			instance = new SyncManager();
		}
		return instance;
	}

	/**
	 * The bound account's name, or "" when none is bound: always "" here.
	 */
	public String getAccountName(SyncProxyType type) {
		return "";
	}

	/**
	 * The flag stored as a remind's tag to mark it for sync; it is the bound account, so "" here.
	 */
	public String getProxyFlag(SyncProxyType type) {
		// Delegates instead of returning its own constant, so the flag and the account name can
		// never disagree.
		return getAccountName(type);
	}

	/**
	 * Account choice needs the sign-in service, so no account is bound.
	 */
	public void bindAccount(SyncProxyType type, Activity activity) {
	}

	public void destroyProxy(SyncProxyType type) {
	}

	/**
	 * With no bound account there is nothing to sync with: returns at once.
	 */
	public void startSync(SyncProxyType type) {
	}

	/**
	 * Always false, as startSync starts nothing.
	 */
	public boolean isSyncing(SyncProxyType type) {
		return false;
	}

	/**
	 * Reached only for a remind whose tag names a bound account, which never happens here.
	 */
	public void syncRemind(SyncProxyType type, Remind remind, ISyncProxy.RemindOper oper) {
	}

	/**
	 * The listener is not stored, so unregisterListener has nothing to remove.
	 */
	public void registerListener(SyncProxyType type, SyncListener listener) {
	}

	public void unregisterListener(SyncProxyType type, SyncListener listener) {
	}

}
