/*
 * Shows reminders in a list with no visible chrome. init strips the selector, dividers, scroll
 * bars and fading edges. It adds blank header and footer rows of remind_list_header_height as top
 * and bottom spacing, then installs a RemindListAdapter that holds the data. setYear and
 * setReminds forward to that adapter, and a long press on a reminder row opens a
 * DeleteRemindDialog for it.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bquick.BqRemindManager.Remind;
import com.alribex.remind.DeleteRemindDialog;

import java.util.LinkedList;

public class RemindListView extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private RemindListAdapter adapter;
	public RemindListView(Context context) {
		super(context);
		init();
	}
	
	public RemindListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RemindListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setBackgroundResource(0);
		// A transparent cache hint and selector keep the parent's background visible while
		// scrolling and pressing.
		setCacheColorHint(Color.TRANSPARENT);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		
		setDivider(new ColorDrawable(Color.TRANSPARENT));
		setDividerHeight(0);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		
		TextView header = new TextView(getContext());
		header.setHeight(getResources().getDimensionPixelSize(R.dimen.remind_list_header_height));
		// Header and footer are added before setAdapter below, which older platform versions
		// require.
		this.addHeaderView(header);
		TextView footer = new TextView(getContext());
		footer.setHeight(getResources().getDimensionPixelSize(R.dimen.remind_list_header_height));
		this.addFooterView(footer);
		adapter = new RemindListAdapter(this, getContext());
		setAdapter(adapter);
	}
	
	public void setYear(int year){
		adapter.setCurrentYear(year);
	}
	
	public void setReminds(LinkedList<Remind> reminds) {
		adapter.replaceReminds(reminds);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// This is the list's own adapter, which wraps RemindListAdapter together with the header
		// and footer, so position counts the header row.
		Adapter adapter = adapterView.getAdapter();
		Object item = adapter.getItem(position);
		// The header and footer were added without data objects, so their items are null and a
		// long press on them opens nothing.
		if (item != null && item instanceof Remind) {
			Remind remind = (Remind) item;
			DeleteRemindDialog dialog = new DeleteRemindDialog(getContext(), remind);
			dialog.show();
		}
		// Returning true consumes the long press in every case, so no click follows it.
		return true;
	}

}
