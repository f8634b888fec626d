/*
 * Adapter over one level of filter nodes that draws each node as a FilterItemView. A row's checked
 * state comes from whether its name is in the owning column view's selectedNames.
 */
package com.alribex.bquick.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 分级筛选树适配器
 *
 */
class FilterNodeAdapter extends BaseAdapter {

	private ArrayList<FilterNode> nodes;
	final FilterColumnsView parent;
	
	public FilterNodeAdapter(FilterColumnsView parent, ArrayList<FilterNode> nodeArray) {
		this.nodes = new ArrayList<FilterNode>();
		this.parent = parent;
		nodes = nodeArray;
	}
	
	@Override
	public int getCount() {
		return this.nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getNode(position);
	}
	
	public FilterNode getNode(int position) {
		return this.nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = new FilterItemView(this, this.parent.getContext());
		}
		
		FilterNode node = this.nodes.get(position);
		// Matching is by name, so any node with a selected name is shown grey (0xFFCCCCCC), and
		// the flag is refreshed each time a row is drawn.
		node.setChecked(this.parent.selectedNames.contains(node.getName()));
		FilterItemView itemView = (FilterItemView) view;
		itemView.setBackgroundColor(node.isChecked() ? 0xFFCCCCCC : 0xFFFFFFFF);
		itemView.setIconRes(node.iconRes);
		itemView.setLabel(node.getName());
		
		return view;
	}

	int dpToPx(float dp) {
		float scale = this.parent.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round; for example, 17dp at density 1.5 gives 25.5 + 0.5 =
		// 26px.
		return (int) (dp * scale + 0.5f);
	}
	

}
