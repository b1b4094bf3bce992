/*
 * Stand-in for appcompat's AppCompatActivity under its obfuscated name e, over android.app.Activity
 * (through the FragmentActivity stand-in r).
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.b.r;

/**
 * An activity whose action bar is the framework's.
 */
public class e extends r {

    /**
     * getSupportActionBar: the framework action bar, or null when there is none.
     */
    public a_2 h() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }
}
