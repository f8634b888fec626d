package com.alribex.bqcalendar;

/**
 * First link of a chain. Each step adds one settings group, then passes along the step to run
 * next.
 */
class SettingStepOne implements Runnable {
	final SettingActivity activity;
	final boolean didmHttpSync;
	
	SettingStepOne(SettingActivity activity, boolean didmHttpSync){
		this.activity = activity;
		this.didmHttpSync = didmHttpSync;
	}

	@Override
	public void run(){
		activity.addShowStyleGroup(false, new SettingStepTwo(this));
	}
}
