/*
 * Stand-in for the data-collection SDK's speed-test progress listener (obfuscated name e.k).
 */
package com.opensignal.datacollection.measurements.e;

/**
 * Hears the progress of a speed test, on the test's worker thread.
 */
public interface k {

    /**
     * @param values the live values of the test
     * @param state  the state just reached; state.d() tells whether its phase failed
     */
    void a(h values, g.b_2 state);
}
