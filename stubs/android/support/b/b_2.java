/*
 * Stand-in for the multidex library's MultiDexApplication (obfuscated name b_2); nothing needs
 * multidex here, so it is a plain Application.
 */
package android.support.b;

import android.app.Application;

/**
 * A plain application.
 */
public class b_2 extends Application {
}
