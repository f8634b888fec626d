/*
 * Starts whatever shake animation RemindDetailDialog holds at run time on its root view, once the
 * 5000 ms delay posted by startShake ends.
 */
package com.alribex.remind;

class AnimationStarter implements Runnable {
	final RemindDetailDialog dialog;

	AnimationStarter(RemindDetailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.rootView.startAnimation(dialog.shakeAnimation);
	}
}
