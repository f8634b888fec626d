/*
 * Callback that receives the index of a newly selected page; BqActivityPageListener implements it.
 */
package com.alribex.bquick;

interface PageIndexListener {

	public void onPageSelected(int index);

}
