package com.alribex.remind;

import android.os.Bundle;
import android.view.View;

import com.alribex.bqcalendar.R;
import com.alribex.bquick.BqRemindManager;
import com.alribex.bquick.BqRemindManager.Remind;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists every remind regardless of date and splits it into the three groups the base class shows.
 * Type 0 entries are notes and always land in the notes list.
 */
public class AllRemindsActivity extends RemindsActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		actionBar.setTitle(this.getString(R.string.note_list_title));
		
		this.requestReload();
		
	}
	
	@Override
	protected View.OnClickListener createAddClickListener() {
		return new AllRemindsAddListener(this);
	}
	
	@Override
	protected   RemindGroups queryReminds() {
		
		LinkedList<Remind> pendingReminds = new LinkedList<Remind>();
		LinkedList<Remind> firedReminds = new LinkedList<Remind>();
		LinkedList<Remind> notes = new LinkedList<Remind>();
		
		List<Remind> reminds = new ArrayList<Remind>();
		// Both sources are merged before sorting so one ordering, based on the current year,
		// covers the whole list.
		reminds.addAll(BqRemindManager.getInstance().loadAllReminds());
		reminds.addAll(BqRemindManager.getInstance().loadYearReminds());
		
		Calendar calendar = Calendar.getInstance();
		BqRemindManager.sortReminds(calendar.get(Calendar.YEAR), reminds);
		
		for (Remind remind : reminds) {
			switch (remind.type) {
			// type 0 is a note without a reminder
			case 0:
				notes.add(remind);
				break;
			default:
				// The split compares the computed trigger time, not the stored time, with the
				// current moment.
				if (BqRemindManager.getTriggerTime(remind) > System.currentTimeMillis()) {
					pendingReminds.add(remind);
				} else {
					firedReminds.add(remind);
				}
				break;
			}
		}
		
		RemindGroups groups = new RemindGroups();
		
		// year is the same year that was passed to sortReminds.
		groups.year = Calendar.getInstance().get(Calendar.YEAR);
		groups.pendingReminds = pendingReminds;
		groups.firedReminds = firedReminds;
		groups.notes = notes;
		
		return groups;
		
	}
	
}
