/*
 * Declares an empty final class with no constants or members.
 */
package com.alribex.bquick;

public final class ResourceIds {
}
