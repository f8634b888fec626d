/*
 * When run, hands the three lists and the year of one RemindGroups snapshot to the activity's
 * reminds view.
 */
package com.alribex.remind;

class RemindsUpdater implements Runnable {
	final RemindsActivity activity;
	final RemindGroups data;

	RemindsUpdater(RemindsActivity activity, RemindGroups data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		activity.remindsView.setReminds(data.pendingReminds, data.firedReminds, data.notes, data.year);
	}
}
