/*
 * Runs on the thread that checkUpdate starts and calls c.a with the manager's context.
 */
package com.alribex.bqcalendar;

class UpdateCheckTask implements Runnable
{
	final AppUpdateManager owner;
	UpdateCheckTask(AppUpdateManager manager)
	{
		this.owner = manager;
	}

	public void run()
	{
		// 开始检查版本更新操作
		com.umeng.update.c.a(this.owner.context);
	}
}
