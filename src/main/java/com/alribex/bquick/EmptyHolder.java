package com.alribex.bquick;

/**
 * Has no fields or methods, only a package-private constructor.
 */
class EmptyHolder {
	EmptyHolder() {
		super();
	}
}
