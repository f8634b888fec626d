/*
 * Marker interface with no members; a type opts in by implementing it.
 */
package com.alribex.bquick.view;

interface DecorMarker {
}
