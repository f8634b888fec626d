package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for umeng's feedback agent (obfuscated as com.umeng.fb.a_2): hands out the app's one
 * conversation, kept on this device and synced with the local source (com.umeng.LocalSource).
 */
public class a_2
{
	private final Context context;

	public a_2(Context context)
	{
		this.context= context;
	}

	/** The default conversation. */
	public com.umeng.fb.c.a b()
	{
		return new com.umeng.fb.c.a(context);
	}
}
