/*
 * Holds the root nodes of a filter tree and the number of columns used to show it, both read-only
 * here.
 */
package com.alribex.bquick.view;

import java.util.ArrayList;

/**
 * 表示分级筛选树
 *
 */
public class FilterData {
	private ArrayList<FilterNode> nodes;
	private int columnCount;
	
	public ArrayList<FilterNode> getNodes() {
		return this.nodes;
	}
	
	
	public int getColumnCount() {
		return this.columnCount;
	}
}
