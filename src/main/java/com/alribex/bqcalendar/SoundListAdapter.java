/*
 * Binds a list of SoundItem objects to sound-picker rows, reusing recycled rows through a
 * SoundItemViewHolder kept in each view's tag. The theme color is read once in the constructor, so
 * a later color change only reaches a newly created adapter. Item ids are simply positions.
 */
package com.alribex.bqcalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alribex.bqcalendar.util.SettingsPrefs;
import com.alribex.bqcalendar.view.ActionBarColorSelectItemView;

import java.util.List;

class SoundListAdapter extends BaseAdapter{
	private Context context = null;
	private List<SoundItem> items = null;
	private int themeColor = 0;
	
	public SoundListAdapter(Context context, List<SoundItem> items){
		super();
		
		this.context = context;
		this.items = items;
		
		themeColor = SettingsPrefs.getThemeColor();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	public SoundItem getSoundItem(int position){
		return items.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getSoundItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoundItemViewHolder holder = null;
		
		// A new row is inflated and its views looked up once; a recycled row reuses the holder
		// stored in its tag.
		if(convertView == null){
			holder = new SoundItemViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item_select_notification_sound, null);
			
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.selector = (ActionBarColorSelectItemView)convertView.findViewById(R.id.selector);
			
			convertView.setTag(holder);
		}else{
			holder = (SoundItemViewHolder)convertView.getTag();
		}
		
		SoundItem item = getSoundItem(position);
		
		holder.title.setText(item.title);
		holder.selector.setColor(themeColor);
		holder.selector.setSelected(item.selected);
		
		// Only the selected row shows its mark; the others are GONE, so they take no space.
		holder.selector.setVisibility(item.selected ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

}
