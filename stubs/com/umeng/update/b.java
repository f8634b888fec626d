package com.umeng.update;

/**
 * Stand-in for umeng's download listener (obfuscated as com.umeng.update.b); calls come on the
 * main thread.
 */
public interface b
{
	/** The download starts. */
	void b();

	/** Percent done, 0-100. */
	void a(int progress);

	/** The end: result 1 with the file's path, or 0 with null when it failed. */
	void a(int result, String file);
}
