/*
 * Stand-in for the data-collection SDK's measurement request (obfuscated name o): what to measure,
 * when it started and who hears its progress. measurements.i runs it.
 */
package com.opensignal.datacollection.measurements;

import com.opensignal.datacollection.measurements.e.k;

/**
 * A speed-measurement request.
 */
public class o {

    final String name;
    final p.a_2 type;
    final Object extra;
    final boolean manual;
    long startTime;
    k listener;

    /**
     * @param name   a label for the request, e.g. "manual"
     * @param type   the measurement type
     * @param extra  extra request data; may be null
     * @param manual whether the user started it
     */
    public o(String name, p.a_2 type, Object extra, boolean manual) {
        this.name = name;
        this.type = type;
        this.extra = extra;
        this.manual = manual;
    }

    /**
     * Sets the start time (ms since the epoch) that the result carries.
     */
    public void a(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets the progress listener; it is called from the worker thread.
     */
    public void a(k listener) {
        this.listener = listener;
    }
}
