/*
 * Shows a list with a pinned group header laid over its top edge. A BqListView fills the layout,
 * and a vertical container drawn above it holds the header view and a mask strip. setAdapter
 * inflates the header from the adapter and binds it to an item, and setSelection and the scroll
 * callbacks rebind it as the list moves. onScroll compares the list's scroll position with the
 * previous call to find the direction; where the first two visible items differ in isSelected, it
 * shifts the container upward so the next row appears to push the header out. Scroll callbacks are
 * handled here first and then forwarded to the listener given to setOnScrollListener.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alribex.bquick.util.DensityUtil;

public class BqGroupListView extends RelativeLayout implements AbsListView.OnScrollListener {
	private LinearLayout scrollContainer;
	private FrameLayout headerContainer;
	private FrameLayout headerMask;
	
	private BqListView listView;
		
	private ChoiceAdapter adapter;
	
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * List scroll position recorded at the end of the previous onScroll; the sign of its
	 * difference from the current position gives the scroll direction.
	 */
	private int lastScrollY;
		
	/**
	 * Item currently bound into the header view. It is compared by reference, so bindSelectedView
	 * runs only when the header actually changes.
	 */
	private ChoiceItem currentGroup;

	public BqGroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public BqGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public BqGroupListView(Context context) {
		super(context);
		initViews(context);
	}
	
	public void setAdapter(ChoiceAdapter adapter) {
		this.setAdapter(adapter, 0);
	}
	
	public void setAdapter(ChoiceAdapter adapter, int defaultPosition) {
		this.adapter = adapter;
		listView.setAdapter(this.adapter);
		
		headerContainer.removeAllViews();
		// The header is a fresh item view from the adapter and replaces any earlier one; it is
		// then filled by binding the default item. A null from getItemAt leaves the header
		// unbound.
		headerContainer.addView(this.adapter.inflateItemView());
		currentGroup = this.adapter.getItemAt(defaultPosition);
		if(currentGroup != null) {
			currentGroup.bindSelectedView(headerContainer.getChildAt(0));
		}
		
		listView.requestFocusFromTouch();
		listView.setSelection(defaultPosition);
	}
	
	public void setSelection(int position) {
		// A missing adapter, or a position outside 0 to count minus 1, makes the call a no-op.
		if(adapter==null 
				|| position < 0 
				|| position >= adapter.getCount()) {
			return;
		}
		
		currentGroup = adapter.getItemAt(position);
		if(currentGroup != null) {
			currentGroup.bindSelectedView(headerContainer.getChildAt(0));
		}
		
		// A zero-distance smooth scroll ends any fling in progress, so the fling does not carry
		// the list away from the selection set below.
		listView.smoothScrollBy(0, 0);
		listView.requestFocusFromTouch();
		listView.setSelection(position);
		// Puts the header back at full height; the mask keeps whatever visibility it had.
		scrollContainer.scrollTo(0, 0);
	}
	
	public View getHeaderView() {
		// Null until setAdapter has put a header view into the container.
		return headerContainer.getChildAt(0);
	}
	
	public BqListView getListView() {
		return listView;
	}
	
	/**
	 * Stored here rather than set on the list, because the list reports to this view, which
	 * forwards each call after its own header handling.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener l){
		scrollListener = l;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		listView.setOnItemLongClickListener(listener);
	}
	
	public void setOnRefreshListener(ResetCallback listener){
		listView.setOnRefreshListener(listener);
	}
	
	public void setHeaderMaskColor(int color) {
		headerMask.setBackgroundColor(color);
	}

	public void setHeaderMaskResource(int resid) {
		headerMask.setBackgroundResource(resid);
	}
	
	public void setHeaderMask(Drawable drawable) {
		headerMask.setBackgroundDrawable(drawable);
	}
	
	private void initViews(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		listView = new BqListView(context);
		listView.setLayoutParams(layoutParams);
		listView.setHeaderType(0);
		listView.setOnScrollListener(this);
		addView(listView);
		
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		// Added after the list, so it is drawn over the list's top edge. The header is pushed
		// upward by scrolling this container, not by moving the header itself.
		scrollContainer = new LinearLayout(context);
		scrollContainer.setLayoutParams(layoutParams);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		addView(scrollContainer);
		
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		headerContainer = new FrameLayout(context);
		headerContainer.setLayoutParams(headerParams);
		// Clickable, so touches on the header are consumed here instead of reaching the list row
		// underneath.
		headerContainer.setClickable(true);
		scrollContainer.addView(headerContainer);
		
		//mask below the pinned header, hidden until the list is scrolled
		LinearLayout.LayoutParams maskParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				DensityUtil.dpToPx(context, 64));
		headerMask = new FrameLayout(context);
		headerMask.setLayoutParams(maskParams);
		headerMask.setVisibility(View.GONE);
		scrollContainer.addView(headerMask);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the list comes to rest at or above its top, the header returns to its resting place
		// and the mask is hidden.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 				
				&& listView.getScrolly() <= 0) {
			scrollContainer.scrollTo(0, 0);
			headerMask.setVisibility(View.GONE);
		}
		if(scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, 
			int firstVisibleItem,
			int visibleItemCount, 
			int totalItemCount) {
		ChoiceItem topItem, bottomItem;
		View bottomItemView;
		if(listView!=null && adapter!=null) {
			// These are the items at the first two visible positions and the view of the second
			// visible row; the header logic acts only when both items exist.
			topItem = adapter.getItemAt(firstVisibleItem);
			bottomItem = adapter.getItemAt(firstVisibleItem + 1);
			bottomItemView = listView.getChildAt(1);
			if(topItem!=null && bottomItem!=null) {
				if (listView.getScrolly() - lastScrollY > 0) {
					//scroll up
					if (!topItem.isSelected()
							&& bottomItem.isSelected()) {
						if (bottomItemView != null && headerContainer != null) {
				        	int offset;
				        	// The offset is how far the incoming row overlaps the header. With a
				        	// header 100 px tall and the row's top at 40, the offset is 60, so the
				        	// container scrolls 60 px up and 40 px of header remain above the row.
				        	// A top of exactly 0 means the row has reached the edge, and it
				        	// becomes the header instead.
				        	offset = headerContainer.getHeight() - bottomItemView.getTop();
				        	if(bottomItemView.getTop() == 0) {
				        		if(currentGroup != bottomItem) {
				        			currentGroup = bottomItem;
				        			currentGroup.bindSelectedView(headerContainer.getChildAt(0));
				        		}
				        	} else if(offset >= 0 && offset <= headerContainer.getHeight()) {
				        		scrollContainer.scrollTo(0, offset);
				            } else {
				            	offset = 0;
				            	scrollContainer.scrollTo(0, 0);
				            }
				        	if(offset != 0) {
				        		headerMask.setVisibility(View.GONE);
				        	}
				        }
					} else if(topItem.isSelected() 
							&& !bottomItem.isSelected()) {
						if(currentGroup != topItem) {
		        			currentGroup = topItem;
		        			currentGroup.bindSelectedView(headerContainer.getChildAt(0));
		        		}
						scrollContainer.scrollTo(0, 0);
						headerMask.setVisibility(View.VISIBLE);
					} 
				} else if (listView.getScrolly() - lastScrollY < 0) {
					//scroll down
					headerMask.setVisibility(View.VISIBLE);
					if (!topItem.isSelected()
							&& bottomItem.isSelected()) {
						if (bottomItemView != null && headerContainer != null) {
				        	int offset;
				        	// Same overlap offset as when scrolling up, except that an offset
				        	// equal to the full header height also counts as no overlap.
				        	offset = headerContainer.getHeight() - bottomItemView.getTop();
				        	if(offset < 0 || offset >= headerContainer.getHeight()) {
				        		offset = 0;
				        	}
				        	
				        	// Scrolling back up, the header shows the item that
				        	// adapter.getPreviousItem returns for bottomItem.
				        	ChoiceItem header = adapter.getPreviousItem(bottomItem);
				        	if(header != null && currentGroup != header) {
				        		currentGroup = header;
				        		currentGroup.bindSelectedView(headerContainer.getChildAt(0));
				        	}
				        	
				            scrollContainer.scrollTo(0, offset);
				            if(offset != 0) {
				            	headerMask.setVisibility(View.GONE);
				            }
				        }
					}
				}
				// When neither of the first two items is selected, the header rests unshifted with
				// the mask shown, whatever the direction.
				if(!topItem.isSelected()
						&& !bottomItem.isSelected()) {
					scrollContainer.scrollTo(0, 0);
					headerMask.setVisibility(View.VISIBLE);
				}
			}
			// At the very top of the list the mask is hidden, overriding the cases above.
			if (listView.getScrolly() <= 0 ) {
	        	scrollContainer.scrollTo(0, 0);
	        	headerMask.setVisibility(View.GONE);
	        }
		}
		// Recorded even without an adapter, so the next call measures its direction against this
		// one.
		lastScrollY = listView.getScrolly();
		if(scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
