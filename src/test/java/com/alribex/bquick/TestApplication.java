package com.alribex.bquick;

/**
 * BqApplication as an app extends it, for the tests of the library on its own.
 */
public class TestApplication extends BqApplication {
}
