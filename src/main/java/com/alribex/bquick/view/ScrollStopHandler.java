/*
 * Detects the end of scrolling by polling: each tagged message compares the view's scrollY with
 * the last value seen. It then either reports a stop or posts itself again 15 ms later.
 */
package com.alribex.bquick.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

// 发送延迟消息,触摸停止后再判断
class ScrollStopHandler extends Handler {
		
	final ScrollTouchListener owner;
	
	ScrollStopHandler(ScrollTouchListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		View view = (View) msg.obj;
		if (msg.what == this.owner.messageWhat) {
			// For example, scrollY 120 against a stored 0 reschedules and stores 120; the next
			// poll sees 120 again and reports the stop.
			if (this.owner.lastScrollY == view.getScrollY()) {
				if (this.owner.scrollView.scrollListener != null) {
					this.owner.scrollView.scrollListener.onScrollStopped(
							this.owner.scrollView.getScrollX(), 
							this.owner.scrollView.getScrollY());
				}
			} else {
				this.owner.handler.sendMessageDelayed(this.owner.handler.obtainMessage(
						this.owner.messageWhat, view), 15);
				this.owner.lastScrollY = view.getScrollY();
			}
		}
	}
}
