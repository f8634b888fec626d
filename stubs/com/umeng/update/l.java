package com.umeng.update;

/**
 * Stand-in for umeng's update listener (obfuscated as com.umeng.update.l): the check's answer, on
 * the main thread. Status 0: a newer version; 1: none newer; 2: no answer from the local source
 * (the response is then null).
 */
public interface l
{
	void a(int status, UpdateResponse response);
}
