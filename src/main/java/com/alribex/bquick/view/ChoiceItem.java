/*
 * Base for list entries with a selected flag, whose identity is a random UUID made at
 * construction. Subclasses supply the binding for each state, and updateViews picks one and
 * toggles visibility.
 */
package com.alribex.bquick.view;

import android.view.View;

import java.util.UUID;

/**
 * 有选择和没有选择状态的对象
 * 有一个视图来管理两种状态下的显示
 *
 */
public abstract class ChoiceItem {
	
	protected boolean selected;
	protected String uniqueId;
	
	public ChoiceItem() {
		this.uniqueId = UUID.randomUUID().toString();
	}
	
	
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * 根据选择状态显示不同的视图状态
	 * @param selectedView
	 * @param unselectedView
	 */
	public void updateViews(View selectedView, View unselectedView) {
		// Does nothing unless both views exist. Only the view for the current state is bound, then
		// exactly one of the two is VISIBLE and the other GONE.
		if (selectedView != null && unselectedView != null) {
			if (this.isSelected()) {
				this.bindSelectedView(selectedView);
			} else {
				this.bindUnselectedView(unselectedView);
			}
			selectedView.setVisibility(this.isSelected() ? View.VISIBLE : View.GONE);
			unselectedView.setVisibility(!this.isSelected() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 重写equals方法,使用UUID来判断2个对象是否相等
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object != null && object instanceof ChoiceItem) {
			ChoiceItem item = (ChoiceItem) object;
			result = item.uniqueId.equals(this.uniqueId);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same uniqueId that equals compares, so equal items share a hash code.
		int code = 37;
		code = code + this.uniqueId.hashCode() * 17;
		return code;
	}
	
	/**
	 * 子类实现该方法绑定选择状态的视图
	 * @param view
	 */
	public abstract void bindSelectedView(View view);
	
	/**
	 * 子类实现该方法绑定未选择状态的视图
	 * @param view
	 */
	public abstract void bindUnselectedView(View view);
	
}
