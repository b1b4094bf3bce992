/*
 * Stand-in for the support library's GravityCompat (named), over android.view.Gravity.
 */
package android.support.v4.view;

import android.view.Gravity;

/**
 * Gravity constants.
 */
public class GravityCompat {

    public static final int START = Gravity.START;
}
