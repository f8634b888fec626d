/*
 * Declares a public class with no members of its own.
 */
package com.alribex.shared;

public class EmptyHolder {
}
