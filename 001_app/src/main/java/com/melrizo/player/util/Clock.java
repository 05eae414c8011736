package com.melrizo.player.util;

/**
 * The application's clock (AppWiring.setClock); no part reads it yet.
 */
public class Clock {
}
