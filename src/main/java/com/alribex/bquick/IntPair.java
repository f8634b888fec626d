/*
 * Mutable holder of two public int values with no behavior.
 */
package com.alribex.bquick;

public class IntPair {
	public int first;
	public int second;
}
