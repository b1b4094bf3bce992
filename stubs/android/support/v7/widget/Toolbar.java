/*
 * Stand-in for appcompat's Toolbar (named): the framework android.widget.Toolbar.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A framework toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

    /**
     * This stub builds on the framework toolbar, while appcompat's Toolbar extends ViewGroup.
     */
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
