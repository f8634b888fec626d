package com.alribex.bquick;

/**
 * Has no fields or methods, only a package-private constructor, so instances carry no state.
 */
class EmptyHolder {
	EmptyHolder() {
	}
}
