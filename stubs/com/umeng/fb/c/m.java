package com.umeng.fb.c;

/**
 * Stand-in for umeng feedback's reply (obfuscated as com.umeng.fb.c.m).
 */
public class m
{
	/** The reply's text. */
	public String a;

	m(String text)
	{
		this.a= text;
	}
}
