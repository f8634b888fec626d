package com.alribex.bquick.view;

/**
 * 分级筛选完成事件
 *
 */
public interface FilterCallback {
	/**
	 * selectedItems的顺序对应于所设置的级别,如分级筛选类别/区域,那么selectedItems依次存储了
	 * 选中的类别和区域名称
	 * @param selectedItems
	 */
	public void onSelectionChanged(String... selectedItems);
	
}
