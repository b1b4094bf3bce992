/*
 * Stand-in for the leak detector (obfuscated name a_2): it detects nothing. a(Context) tells
 * whether this process is the detector's own analysis process (its name ends with ":leakcanary"),
 * and a(Application) only keeps the application it was installed in.
 */
package com.c.a;

import android.app.Application;
import android.content.Context;

/**
 * The leak detector.
 */
public class a_2 {

    private static volatile Application installed;

    /**
     * Whether this process is the detector's own process.
     */
    public static boolean a(Context context) {
        String name = Application.getProcessName();
        return name != null && name.endsWith(":leakcanary");
    }

    /**
     * Installs the detector in the application (it is only kept).
     */
    public static void a(Application application) {
        // The application is only kept here. The real detector's install starts watching destroyed
        // activities for leaks.
        installed = application;
    }

    /**
     * The application it was installed in, or null.
     */
    public static Application getInstalled() {
        return installed;
    }
}
