package com.alribex.bqcalendar;

/**
 * Adds the backup group, then hands the chain to SettingStepFour.
 */
class SettingStepThree implements Runnable {
	final SettingStepTwo previous;
	
	SettingStepThree(SettingStepTwo previous){
		this.previous = previous;
	}
	
	@Override
	public void run() {
		previous.previous.activity.addBackupGroup(false, new SettingStepFour(this));
	}
}
