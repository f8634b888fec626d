/*
 * Second chain link: adds the theme group and passes on a SettingStepThree, reaching the activity
 * through SettingStepOne.
 */
package com.alribex.bqcalendar;

class SettingStepTwo implements Runnable {
	final SettingStepOne previous;
	
	SettingStepTwo(SettingStepOne previous){
		this.previous = previous;
	}
	
	@Override
	public void run() {
		previous.activity.addThemeGroup(false, new SettingStepThree(this));
	}
}
