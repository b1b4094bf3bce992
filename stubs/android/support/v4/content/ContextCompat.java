/*
 * Stand-in for the support library's ContextCompat (named), over Context.getColor.
 */
package android.support.v4.content;

import android.content.Context;

/**
 * Context helpers.
 */
public class ContextCompat {

    /**
     * The colour of a colour resource.
     */
    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
