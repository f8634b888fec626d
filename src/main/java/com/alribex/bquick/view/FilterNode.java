/*
 * Node of a filter tree, holding a display name (empty by default), a checked flag, a child list
 * that starts empty, and an icon resource id read by the adapter.
 */
package com.alribex.bquick.view;

import java.util.ArrayList;

/**
 * 分级筛选树的一个节点
 *
 */
public class FilterNode {

	private String name;
	private boolean checked;
	private ArrayList<FilterNode> children;
	
	int iconRes;
	
	public FilterNode() {
		this.name = "";
		this.children = new ArrayList<FilterNode>();
	}
	
	public String getName() {
		return this.name;
	}
	
	public boolean isChecked() {
		return this.checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public ArrayList<FilterNode> getChildren() {
		return this.children;
	}
	
	public boolean hasChildren() {
		return (this.children != null && this.children.size() > 0);
	}
	
}
