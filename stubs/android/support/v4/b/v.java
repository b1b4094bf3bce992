/*
 * Stand-in for the support library's FragmentManager (obfuscated name v), a thin wrapper over
 * android.app.FragmentManager.
 */
package android.support.v4.b;

import android.app.FragmentManager;

/**
 * Looks up fragments in one framework fragment manager.
 */
public class v {

    final FragmentManager manager;

    v(FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * findFragmentById: the fragment in the container or {@code <fragment>} tag with this id, or
     * null.
     */
    public q a(int id) {
        return (q) manager.findFragmentById(id);
    }
}
