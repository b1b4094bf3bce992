/*
 * Stand-in for the support library's FragmentActivity (obfuscated name r), kept small over
 * android.app.Activity and its framework fragment manager.
 */
package android.support.v4.b;

import android.app.Activity;

/**
 * An activity whose fragments are framework fragments.
 */
public class r extends Activity {

    /**
     * getSupportFragmentManager: this activity's fragment manager.
     */
    public v g() {
        return new v(getFragmentManager());
    }
}
