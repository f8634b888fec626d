/*
 * Feeds a list of reminders to an Android list view. replaceReminds loads the data and triggers a
 * refresh. getView builds or reuses a row and fills in its state tag, its HTML-rendered title and
 * content, and a date line. Each inflated row keeps a RemindListViewHolder as its tag, so child
 * lookups happen once per row. The year from setCurrentYear, which defaults to the calendar year
 * at construction, is shared by the tag view and the trigger-time computation.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.util.CalendarHelper;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

class RemindListAdapter extends BaseAdapter {

    final RemindListView listView;

    private LinkedList<Remind> reminds;
    /**
     * This is the year passed to both RemindItemTagView.setRemind and computeTriggerTime.
     */
    private int currentYear;
    private Context context;
    private SimpleDateFormat dateFormat;

    public RemindListAdapter(RemindListView listView, Context context) {
        this.reminds = new LinkedList<>();
        this.listView = listView;
        this.context = context;
        this.currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The leading space separates the HH:mm time from the relative date text it follows in
        // getView.
        this.dateFormat = new SimpleDateFormat(" HH:mm");
    }

    void replaceReminds(LinkedList<Remind> newReminds) {
        // The adapter keeps its own list and copies the given entries into it, so a null argument
        // just leaves the list empty.
        this.reminds.clear();
        if (newReminds != null) {
            this.reminds.addAll(newReminds);
        }
        this.notifyDataSetChanged();
    }

    public void setCurrentYear(int year) {
        // No refresh is triggered here, so rows show the new year only the next time getView runs.
        currentYear = year;
    }

    @Override
    public int getCount() {
        return reminds.size();
    }

    @Override
    public Object getItem(int position) {
        return getRemind(position);
    }

    public Remind getRemind(int position) {
        return reminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An id identifies a row position, not a particular reminder, so ids shift after
        // replaceReminds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindListViewHolder holder = null;
        // A recycled row already carries its holder, so the layout is inflated and its views are
        // looked up only for new rows.
        if (convertView == null) {
            holder = new RemindListViewHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.view_item_detail_list_item, null);
            holder.stateView = (RemindItemTagView) convertView.findViewById(R.id.state);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (RemindListViewHolder) convertView.getTag();
        }
        Remind remind = reminds.get(position);
        holder.stateView.setRemind(currentYear, remind);
        holder.titleView.setText(Html.fromHtml(remind.title));
        holder.contentView.setText(Html.fromHtml(remind.content));
        // The trigger time is computed for currentYear, the same year the tag view receives. A
        // note has no trigger time and shows the time it was written for.
        long when = remind.type == 0 ? remind.getTime() : BqRemindManager.computeTriggerTime(currentYear, remind);
        // The date line is the relative date text followed by the time, for example the relative
        // text plus " 09:05".
        holder.dateView.setText(CalendarHelper.formatRelativeDate(when) + this.dateFormat.format(new Date(when)));
        return convertView;
    }
}
