/*
 * Stand-in for appcompat's ActionBar (obfuscated name a_2), a thin wrapper over
 * android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;

/**
 * Hands on to one framework action bar.
 */
public class a_2 {

    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * setTitle.
     */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    /**
     * setDisplayHomeAsUpEnabled.
     */
    public void a(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    /**
     * setDisplayShowHomeEnabled.
     */
    public void b(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }
}
