/*
 * Stand-in for the data-collection SDK's entry point (obfuscated name c_2): starting the SDK only
 * keeps the application context, which the speed-test result reads its connection type and last
 * known location through.
 */
package com.opensignal.datacollection;

import android.content.Context;

/**
 * Starts the data-collection SDK.
 */
public class c_2 {

    private static volatile Context context;

    /**
     * Starts the SDK; keeps the given context.
     */
    public static void a(Context ctx) {
        context = ctx;
    }

    /**
     * The context given to a(Context), or null while the SDK has not been started.
     */
    public static Context getContext() {
        return context;
    }
}
