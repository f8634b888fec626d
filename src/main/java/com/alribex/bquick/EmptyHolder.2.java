package com.alribex.bquick;

/**
 * Has no fields or methods, so instances carry no state.
 */
class EmptyHolder {
}
