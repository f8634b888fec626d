/*
 * Scrolling column of picker values whose content view stacks items of equal height, so the scroll
 * offset divided by item height gives the selected index. setSelectedValue marks the column
 * unpositioned and posts a delayed message, and scrollToSelected moves to the stored value. When
 * scrolling stops, the column snaps to the nearest item.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

/**
 * 单个时间列表
 *
 */
class TimePickerColumn extends BqScrollView implements ScrollListener {
	
	private PickerTextView content;
	private String selectedValue;
	final BqTimePicker picker;
	boolean positioned;
	Handler handler;
	
	public TimePickerColumn(BqTimePicker picker ,Context context) {
		super(context);
		this.picker = picker;
		selectedValue = "";
		positioned = true;
		handler = new PickerScrollHandler(this);
		
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setOnScrollListener(this);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT);
		content = new PickerTextView(this, context);
		content.setLayoutParams(params);
		
		this.addView(content);
	}
	
	
	public void setValues(String[] values) {
		content.setItems(values);
	}
	
	
	public String getSelectedValue() {
		float height = content.getItemHeight();
		// Truncates; for example, item height 40 and scrollY 95 give index 2.
		return content.getItems()[(int) (this.getScrollY() / height)];
	}
	
	
	public void setSelectedValue(String value) {
		this.positioned = false;
		this.selectedValue = value;
		this.handler.sendMessageDelayed(this.handler.obtainMessage(-869), 15);
	}
	
	// 滚动到已设置的值
	final void scrollToSelected() {
		if (!this.positioned) {
			String[] values = content.getItems();
			float height = 0f;
			int index = 0;
			for (; index<values.length; index++) {
				if (values[index].equals(this.selectedValue)) {
					break;
				}
			}
			// 未找到时回到第一项
			if (index >= values.length) {
				index = 0;
			}
			height = content.getItemHeight();
			int y = (int) (index * height);
			this.scrollTo(0, y);
			// positioned stays false if the item height is still zero or scrollTo could not reach
			// y, as when the content is not yet tall enough, so a later call tries again.
			if (height > 0 && y == this.getScrollY()) {
				this.positioned = true;
			}
		}
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.content.layoutForHeight(this.getHeight());
	}
	
	
	@Override
	public void onScrollPositionChanged(int l, int t) {
		
	}
	
	
	@Override
	public void onScrollStopped(int l, int t) {
		float itemHeight = this.content.getItemHeight();
		int y = this.getScrollY();
		int index = (int) (y / itemHeight);
		// Rounds to the nearest item. With height 40, y 95 leaves 15 and snaps to 80, while y 110
		// leaves 30 and snaps to 120.
		int dy = y % itemHeight > itemHeight / 2 ? 1 : 0;
		this.smoothScrollTo(0, (int) ((index + dy) * itemHeight) );
	}

}
