/*
 * Touch listener that starts stop detection when a finger lifts, then hands every event on to the
 * scroll view's own touchListener.
 */
package com.alribex.bquick.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * 侦听触摸事件并发送延迟停止消息
 *
 */
class ScrollTouchListener implements View.OnTouchListener {
	
	int lastScrollY;
	Handler handler;
	int messageWhat;
	final BqScrollView scrollView;
	
	ScrollTouchListener(BqScrollView scrollView) {
		this.scrollView = scrollView;
		this.lastScrollY = 0;
		// Tag that lets ScrollStopHandler recognise the messages posted here.
		this.messageWhat = -9983761;
		this.handler = new ScrollStopHandler(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.handler.sendMessageDelayed(this.handler.obtainMessage(
					this.messageWhat, v), 15);
		}
		if (this.scrollView.touchListener != null) {
			result = this.scrollView.touchListener.onTouch(v, event);
		}
		// Returning false when no listener is set lets the view handle the touch itself.
		return result;
	}
}
