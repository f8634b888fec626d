/*
 * Row for one filter node: a fixed-height RelativeLayout with a square icon at the left and a
 * full-width label laid over it. The label's left padding clears the icon.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 分级筛选单个列表的单元对象
 *
 */
class FilterItemView extends RelativeLayout {

	final FilterNodeAdapter adapter;
	private TextView label;
	private ImageView icon;
	private int iconSize;

	public FilterItemView(FilterNodeAdapter adapter, Context context) {
		super(context);
		this.adapter = adapter;
		this.setBackgroundColor(0xFFFFFFFF);
		// 48dp, used for both the row height and the icon side; for example, 96px at density 2.
		iconSize = adapter.dpToPx(48);
		
		AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				iconSize);
		this.setLayoutParams(listParams);
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
		icon = new ImageView(context);
		icon.setLayoutParams(params);
		this.addView(icon);
		
		params = new RelativeLayout.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				iconSize);
		label = new TextView(context);
		label.setLayoutParams(params);
		label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// 字号17,align left center
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		label.setTextColor(0xFF666666);
		
		this.addView(label);
	}
	
	
	public void setIconRes(int iconRes) {
		// Resource ids of zero or less mean no icon, and the label then gets a third of the icon
		// size as padding; for example, 32px instead of 96px at density 2.
		if (iconRes <= 0) {
			label.setPadding(iconSize / 3, 0, 0, 0);
		} else {
			label.setPadding(iconSize, 0, 0, 0);
			icon.setBackgroundResource(iconRes);
		}
	}
	
	public void setLabel(CharSequence text) {
		label.setText(text);
	}

}
