package com.alribex.bquick.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

final class ChoiceItemView extends LinearLayout {

	private FrameLayout leftFrame;
	private FrameLayout rightFrame;
	final ChoiceAdapter adapter;
	
	/**
	 * Stacks two full-width frames vertically; each frame holds at most one child view.
	 */
	public ChoiceItemView(ChoiceAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
		this.setOrientation(VERTICAL);
		
		leftFrame = new FrameLayout(context);
		rightFrame = new FrameLayout(context);
		
		leftFrame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(leftFrame);
		
		rightFrame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(rightFrame);
	}
	
	
	public View getLeftView() {
		// Null when no view has been set into the frame.
		return leftFrame.getChildCount() > 0 ? leftFrame.getChildAt(0) : null;
	}
	
	
	public View getRightView() {
		return rightFrame.getChildCount() > 0 ? rightFrame.getChildAt(0) : null;
	}
	
	
	/**
	 * Replaces any existing child; passing null just empties the frame. The view's layout params
	 * are overwritten to full width and wrap height.
	 */
	public void setLeftView(View view) {
		leftFrame.removeAllViews();
		
		if (view != null) {
			view.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
			leftFrame.addView(view);
		}
	}
	
	
	public void setRightView(View view) {
		rightFrame.removeAllViews();
		
		if (view != null) {
			view.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
			rightFrame.addView(view);
		}
	}
	
	

}
