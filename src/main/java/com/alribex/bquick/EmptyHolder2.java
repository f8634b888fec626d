/*
 * Declares a package-private class with no fields or methods.
 */
package com.alribex.bquick;

class EmptyHolder2 {

}
