package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for umeng's analytics agent (obfuscated as com.umeng.a.b). An analytics service is not
 * rebuilt: every call returns at once and nothing is recorded or sent.
 */
public class b
{
	/** A screen comes to the front. */
	public static void b(Context context)
	{
	}

	/** A screen leaves the front. */
	public static void a(Context context)
	{
	}

	/** An event by its id. */
	public static void b(Context context, String event)
	{
	}

	/** An error report (a stack trace); returns before the caller ends the process. */
	public static void a(Context context, String error)
	{
	}
}
