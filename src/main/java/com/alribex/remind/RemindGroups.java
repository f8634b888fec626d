package com.alribex.remind;

import com.alribex.bquick.BqRemindManager.Remind;

import java.util.LinkedList;

/**
 * Reminds split into pending, fired and note lists, and the year they are shown for.
 */
public class RemindGroups {
	public LinkedList<Remind> pendingReminds;
	public LinkedList<Remind> firedReminds;
	public LinkedList<Remind> notes;
	public int year;

	protected RemindGroups() {
	}
}
