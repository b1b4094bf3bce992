/*
 * Stand-in for the support library's ContextCompat (obfuscated name a_2), over Context.getColor.
 */
package android.support.v4.c;

import android.content.Context;

/**
 * Context helpers.
 */
public class a_2 {

    /**
     * getColor: the colour of a colour resource.
     */
    public static int c(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
