/*
 * Stand-in for appcompat's AppCompatActivity (named), over android.app.Activity: the toolbar
 * becomes the framework action bar, so the theme must be a framework NoActionBar theme.
 */
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

/**
 * An activity that can use a toolbar as its action bar.
 */
public class AppCompatActivity extends e {

    /**
     * Makes the toolbar this activity's action bar (Activity.setActionBar).
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
