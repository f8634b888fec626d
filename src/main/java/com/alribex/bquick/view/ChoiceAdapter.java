/*
 * List adapter in which each row holds two inflated layouts, one shown when the item is selected
 * and one when it is not. getView builds or reuses a ChoiceItemView and lets the ChoiceItem bind
 * and toggle the two. Count and positional lookups read items, while getPreviousItem walks
 * visibleItems.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ChoiceAdapter extends BaseAdapter {
	
	private Context context;
	private List<ChoiceItem> items;
	private List<ChoiceItem> visibleItems;
	private LayoutInflater inflater;
	private int itemLayoutId;
	private int detailLayoutId;
	
	@Override
	public Object getItem(int position) {
		return this.getItemAt(position);
	}
	
	public View inflateItemView() {
		return inflater.inflate(itemLayoutId, null);
	}
	
	/**
	 * Returns the entry just before item in visibleItems. A null item, an item not in the list, or
	 * the first entry all give null, since index 0 decrements to -1.
	 */
	public ChoiceItem getPreviousItem(ChoiceItem item) {
		ChoiceItem target = null;
		int index;
		if (item != null) {
			index = visibleItems.indexOf(item);
			if (index != -1 && --index != -1) {
				target = visibleItems.get(index);
			}
		}
		return target;
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	
	/**
	 * Bounds-checked lookup, so out-of-range indexes give null instead of throwing.
	 */
	public ChoiceItem getItemAt(int index) {
		ChoiceItem target = null;
		if (index >= 0 && index < getCount()) {
			target = items.get(index);
		} 
		return target;
	}
	
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoiceItemView itemView;
		// A reused row already holds both inflated layouts, so they are only inflated for a new
		// row.
		if (convertView == null) {
			itemView = new ChoiceItemView(this, context);
			itemView.setSelectedView(inflater.inflate(itemLayoutId, itemView, false));
			itemView.setUnselectedView(inflater.inflate(detailLayoutId, itemView, false));
			convertView = itemView;
		} else {
			itemView = (ChoiceItemView) convertView;
		}
		ChoiceItem item = items.get(position);
		View selectedView = itemView.getSelectedView();
		View unselectedView = itemView.getUnselectedView();
		item.updateViews(selectedView, unselectedView);
		return convertView;
	}

}
