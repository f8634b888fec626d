package com.alribex.bqcalendar;

/**
 * Adds the last group, then hands the chain to SyncStartRunnable.
 */
class SettingStepThree implements Runnable {
	final SettingStepTwo previous;
	
	SettingStepThree(SettingStepTwo previous){
		this.previous = previous;
	}
	
	@Override
	public void run() {
		previous.previous.activity.addBackupGroup(false, new SyncStartRunnable(this));
	}
}
