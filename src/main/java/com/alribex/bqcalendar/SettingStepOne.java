/*
 * First link of a Runnable chain: running it asks the activity to add its show-style group and
 * passes on a SettingStepTwo, which keeps a back reference so later steps can reach the activity.
 */
package com.alribex.bqcalendar;

class SettingStepOne implements Runnable {
	final SettingActivity activity;
	final boolean versionShownFirst;
	
	SettingStepOne(SettingActivity activity, boolean versionShownFirst){
		this.activity = activity;
		this.versionShownFirst = versionShownFirst;
	}

	@Override
	public void run(){
		activity.addShowStyleGroup(false, new SettingStepTwo(this));
	}
}
