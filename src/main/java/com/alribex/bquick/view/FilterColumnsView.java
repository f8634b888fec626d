/*
 * Horizontal row of list columns for drilling down a filter tree, with each list followed by a 1px
 * separator. setFilterData builds the columns and fills only the first. A click in a column
 * records the node name in selectedNames at that level and clears deeper columns. It then either
 * fills the next column with the node's children or, at a leaf, passes all names in level order to
 * the owner's filterListener. selectedNames is shared with FilterNodeAdapter, which reads it to
 * mark rows.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 由一个或多个分级筛选列表组成的视图
 *
 */
class FilterColumnsView extends LinearLayout implements AdapterView.OnItemClickListener {

	final BqLevelFilterView filterView;
	private int columnCount;
	private ArrayList<ListView> listViews;
	// 保存选择的名称
	ArrayList<String> selectedNames;
	
	
	public FilterColumnsView(BqLevelFilterView filterView, Context context) {
		super(context);
		this.filterView = filterView;
		this.setOrientation(HORIZONTAL);
		listViews = new ArrayList<ListView>();
		selectedNames = new ArrayList<String>();
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.resizeColumns();
	}
	
	
	/**
	 * 让列表正好铺满视图
	 */
	public void resizeColumns() {
		if (columnCount > 0) {
			// Subtracts one pixel per extra column to leave room for the separators; for example,
			// viewWidth 900 and 3 columns give 900/3 - 2 = 298px per list.
			int columnWidth = this.filterView.viewWidth / columnCount - (columnCount - 1);
			int count = this.getChildCount();
			for (int i=0; i<count; i++) {
				View view = this.getChildAt(i);
				if (view instanceof ListView) {
					view.setLayoutParams(
							new LinearLayout.LayoutParams(columnWidth, filterView.viewHeight));
				} else if (view instanceof FrameLayout) {
					view.setLayoutParams(
							new LinearLayout.LayoutParams(1, filterView.viewHeight));
				}
			}
		}
	}
	
	public void setFilterData(FilterData data) {
		// Rebuilding from scratch drops the old columns and any earlier selection.
		this.removeAllViews();
		this.listViews.clear();
		// 重置列表
		this.selectedNames.clear();
		
		if (data != null) {
			columnCount = data.getColumnCount();
			if (columnCount > 0) {
				for (int i=0; i<columnCount; i++) {
					ListView list = new ListView(this.getContext());
					if (i == 0) {
						FilterNodeAdapter adapter = new FilterNodeAdapter(this, data.getNodes());
						list.setAdapter(adapter);
					}
					list.setOnItemClickListener(this);
					list.setDivider(new ColorDrawable(0xFFEFEFEF));
					list.setDividerHeight(2);
					list.setCacheColorHint(Color.TRANSPARENT);
					list.setBackgroundColor(Color.TRANSPARENT);
					this.addView(list);
					this.listViews.add(list);
					
					FrameLayout line = new FrameLayout(this.getContext());
					line.setBackgroundColor(0xFFCCCCCC);
					this.addView(line);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The column index (level) is found by matching the clicked list by identity among
		// listViews.
		int index = 0, level = 0;
		ListView list = null;
		for (ListView listItem : this.listViews) {
			list = listItem;
			if (listItem == parent) {
				break;
			}
			level++;
		}
		// 重置下一级列表数据源
		for (int i=level+1; i<columnCount; i++) {
			ListView listItem = this.listViews.get(i);
			listItem.setAdapter(null);
		}
		// Truncates the selection to the levels above this one; for example, [A, B] clicked at
		// level 0 becomes [] before the new name is added.
		if (level < this.selectedNames.size()) {
			// 清空这一级及以下先前的选择
			this.selectedNames.subList(level, this.selectedNames.size()).clear();
		}
		
		if (list != null) {
			FilterNodeAdapter adapter = (FilterNodeAdapter) list.getAdapter();
			FilterNode node = adapter.getNode(position);

			// 保存选择的条目
			this.selectedNames.remove(node.getName());
			this.selectedNames.add(node.getName());
			// 刷新选择状态
			adapter.notifyDataSetChanged();
			
			if (node.hasChildren()) {
				// 还有下一级
				ListView nextList = this.listViews.get(level + 1);
				nextList.setAdapter(new FilterNodeAdapter(this, node.getChildren()));
				nextList.setOnItemClickListener(this);
			} else {
				// 已选择了所有级别,执行回调
				if (this.filterView.filterListener != null) {
					// Copies the names into an array in level order, matching the varargs of
					// onSelectionChanged.
					String[] args = new String[this.selectedNames.size()];
					for (; index<args.length; index++) {
						args[index] = this.selectedNames.get(index);
					}
					this.filterView.filterListener.onSelectionChanged(args);
				}
			}
		}
	}

	
}
