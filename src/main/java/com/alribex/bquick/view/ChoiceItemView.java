/*
 * Vertical row container with two full-width frames, the first holding the selected-state view and
 * the second the unselected one. Each frame keeps at most one child, set by replacing its contents
 * and read back as child 0.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

final class ChoiceItemView extends LinearLayout {

	private FrameLayout selectedFrame;
	private FrameLayout unselectedFrame;
	final ChoiceAdapter adapter;
	
	public ChoiceItemView(ChoiceAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
		this.setOrientation(VERTICAL);
		
		selectedFrame = new FrameLayout(context);
		unselectedFrame = new FrameLayout(context);
		
		selectedFrame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(selectedFrame);
		
		unselectedFrame.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(unselectedFrame);
	}
	
	
	public View getSelectedView() {
		// Returns null when no view has been set for the frame.
		return selectedFrame.getChildCount() > 0 ? selectedFrame.getChildAt(0) : null;
	}
	
	
	public View getUnselectedView() {
		return unselectedFrame.getChildCount() > 0 ? unselectedFrame.getChildAt(0) : null;
	}
	
	
	public void setSelectedView(View view) {
		// Clearing first keeps the frame at a single child, so getSelectedView sees the current
		// view; passing null just empties the frame.
		selectedFrame.removeAllViews();
		
		if (view != null) {
			view.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
			selectedFrame.addView(view);
		}
	}
	
	
	/**
	 * Same replace rule as setSelectedView, for the second frame.
	 */
	public void setUnselectedView(View view) {
		unselectedFrame.removeAllViews();
		
		if (view != null) {
			view.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT));
			unselectedFrame.addView(view);
		}
	}
	
	

}
