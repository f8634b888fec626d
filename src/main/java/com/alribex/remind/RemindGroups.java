package com.alribex.remind;

import com.alribex.bquick.BqRemindManager.Remind;

import java.util.LinkedList;

/**
 * Reminds split into today, upcoming and done lists plus a display mode, for one view update.
 */
public class RemindGroups {
	public LinkedList<Remind> todayReminds;
	public LinkedList<Remind> upcomingReminds;
	public LinkedList<Remind> doneReminds;
	public int mode;

	protected RemindGroups() {
	}
}
