/*
 * Animates the theme color from one color to another on this handler's looper. A message with what
 * 100 carries the start and end colors in arg1 and arg2, splits both into RGB channels and starts
 * a chain of what 101 messages. Each 101 saves its arg1 as the theme color, broadcasts an action
 * bar refresh, and posts the next mixed color 50 ms later, ending on the end color after 20 steps.
 */
package com.alribex.bqcalendar.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alribex.bqcalendar.util.ActionBarColorReceiver;
import com.alribex.bqcalendar.util.SettingsPrefs;

class ColorFadeHandler extends Handler {
	private int step = 0;// 颜色渐变的步数
	private int[] startRgb = new int[3];// startColor 对应的 rgb 值
	private int[] endRgb = new int[3];// endColor 对应的 rgb 值
	private int[] deltaRgb = new int[3];// 渐变步长值
	private int startColor;
	private int endColor;
	
	public ColorFadeHandler(Looper loop) {
		super(loop);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 100) {
			startColor = msg.arg1;
			endColor = msg.arg2;
			// Alpha is dropped here, and every mixed color gets full alpha instead.
			int rgb1 = startColor & 0x00FFFFFF;
			int rgb2 = endColor & 0x00FFFFFF;

			startRgb[0] = (rgb1 >> 16) & 0xff;
			startRgb[1] = (rgb1 >> 8) & 0xff;
			startRgb[2] = (rgb1 >> 0) & 0xff;

			endRgb[0] = (rgb2 >> 16) & 0xff;
			endRgb[1] = (rgb2 >> 8) & 0xff;
			endRgb[2] = (rgb2 >> 0) & 0xff;

			deltaRgb[0] = endRgb[0] - startRgb[0];
			deltaRgb[1] = endRgb[1] - startRgb[1];
			deltaRgb[2] = endRgb[2] - startRgb[2];

			step = 1;
			msg = this.obtainMessage(101);
			msg.arg1 = startColor;
			this.sendMessage(msg);
		} else if (msg.what == 101) {
			SettingsPrefs.setThemeColor(msg.arg1);
			ActionBarColorReceiver.sendUpdateBroadcast();

			// Example: a red channel going from 0 to 200 at step 5 gives percent 0.25 and mix_r
			// 50. Negative deltas work the same way, and the int cast truncates toward zero.
			float percent = (float) step / 20;
			int mix_r = (int) (startRgb[0] + deltaRgb[0] * percent);
			int mix_g = (int) (startRgb[1] + deltaRgb[1] * percent);
			int mix_b = (int) (startRgb[2] + deltaRgb[2] * percent);
			int mix_color = 0xFF000000 + (mix_r << 16) + (mix_g << 8) + mix_b;

			if (step <= 20) {
				msg = this.obtainMessage(101);
				// Step 20 sends endColor itself, keeping its own alpha bits. After that step
				// becomes 21, so the message it queues is the last one.
				msg.arg1 = step == 20 ? endColor : mix_color;
				this.sendMessageDelayed(msg, 50);
			}
			step++;
		}
	}
}
