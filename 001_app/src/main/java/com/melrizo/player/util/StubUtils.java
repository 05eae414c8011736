/*
 * Declares an empty abstract class with no members in this package.
 */
package com.melrizo.player.util;

public abstract class StubUtils {}
