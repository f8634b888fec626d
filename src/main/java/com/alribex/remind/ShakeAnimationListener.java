/*
 * Keeps a reminder's shake going: each animation start vibrates the device for 1200 ms. Each end
 * restarts the shake through RemindDetailDialog.startShake while the dialog's counter is still
 * under 50.
 */
package com.alribex.remind;

import android.app.Service;
import android.os.Vibrator;
import android.view.animation.Animation;

class ShakeAnimationListener implements Animation.AnimationListener {
	final RemindDetailDialog dialog;

	ShakeAnimationListener(RemindDetailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// 振动
		Vibrator vibrator = (Vibrator) dialog.getContext()
				.getSystemService(Service.VIBRATOR_SERVICE);
		// The null check lets the shake continue without vibration when no vibrator service is
		// returned.
		if (vibrator != null) {
			vibrator.vibrate(1200);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (dialog.shakeCount++ < 50) {
			dialog.startShake();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
