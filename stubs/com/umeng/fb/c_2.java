package com.umeng.fb;

import com.umeng.fb.c.m;

import java.util.List;

/**
 * Stand-in for umeng feedback's sync listener (obfuscated as com.umeng.fb.c_2); both calls come
 * on the main thread after a sync reached the local source.
 */
public interface c_2
{
	/** The user's replies this sync sent. */
	void a(List<m> sent);

	/** The replies this sync received, in the order of their file names. */
	void b(List<m> received);
}
