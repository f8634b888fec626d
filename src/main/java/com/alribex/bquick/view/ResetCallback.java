/*
 * Callback interface with a single method for returning to the initial state.
 */
package com.alribex.bquick.view;

public interface ResetCallback {
	/**
	 * 恢复初始状态
	 */
	 public void onReset();
}
