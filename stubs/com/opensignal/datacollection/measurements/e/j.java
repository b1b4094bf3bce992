/*
 * Stand-in for the data-collection SDK's completion listener (obfuscated name e.j).
 */
package com.opensignal.datacollection.measurements.e;

/**
 * Hears that a measurement run by measurements.i has finished.
 */
public interface j {

    /**
     * The measurement has finished; measurements.i.a() now returns its result.
     */
    void a();
}
