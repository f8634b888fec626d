/*
 * Listener for a scroll view's position changes and for when its scrolling has stopped.
 */
package com.alribex.bquick.view;

/**
 * 自定义ScrollView的滑动监听接口
 *
 */
public interface ScrollListener {
	public void onScrollPositionChanged(int l, int t);
	public void onScrollStopped(int l, int t);
}
