/*
 * Stand-in for the data-collection SDK's background-collection switch (obfuscated name b_2). The
 * real SDK reports what it collects to its own servers, which are not here, so this stand-in only
 * keeps the level last set; getLevel() reads it back.
 */
package com.opensignal.datacollection;

/**
 * Switches background data collection off or sets its level.
 */
public class b_2 {

    /**
     * Background collection levels. NOT_SET until one of a(), b(), c() or d() has been called.
     */
    public enum Level {
        NOT_SET, OFF, LOW, NORMAL, HIGH
    }

    private static volatile Level level = Level.NOT_SET;

    /**
     * Switches background collection off.
     */
    public static void a() {
        level = Level.OFF;
    }

    /**
     * Sets background collection to the low level.
     */
    public static void b() {
        level = Level.LOW;
    }

    /**
     * Sets background collection to the normal level.
     */
    public static void c() {
        level = Level.NORMAL;
    }

    /**
     * Sets background collection to the high level.
     */
    public static void d() {
        level = Level.HIGH;
    }

    /**
     * The level last set.
     */
    public static Level getLevel() {
        return level;
    }
}
