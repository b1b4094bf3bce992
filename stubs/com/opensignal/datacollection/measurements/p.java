/*
 * Stand-in for the data-collection SDK's measurement types (obfuscated name p, nested enum a_2).
 */
package com.opensignal.datacollection.measurements;

/**
 * Holds the measurement type enum.
 */
public class p {

    /**
     * Measurement types; only the speed test is used.
     */
    public enum a_2 {
        SPEED
    }
}
