/*
 * Stand-in for the support library's FragmentPagerAdapter (obfuscated name z), kept small over
 * android.app.FragmentManager.
 */
package android.support.v4.b;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * Supplies the pages of a ViewPager as fragments, which it adds to the pager's page containers.
 */
public abstract class z {

    private final v fragmentManager;
    private FragmentTransaction transaction;

    public z(v fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * getItem: a new fragment for the page at this position.
     */
    public abstract q a(int position);

    /**
     * getCount.
     */
    public abstract int b();

    /**
     * getPageTitle.
     */
    public abstract CharSequence c(int position);

    /**
     * Adds the fragment for this position to the container (committed by finishUpdate). A fragment
     * of this position restored from saved state is dropped, since its old container is gone.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.manager.beginTransaction();
        }
        String tag = "android:switcher:" + position;
        Fragment restored = fragmentManager.manager.findFragmentByTag(tag);
        if (restored != null) {
            transaction.remove(restored);
        }
        q fragment = a(position);
        transaction.add(container.getId(), fragment, tag);
        return fragment;
    }

    /**
     * Commits the fragments added since the last call, at once.
     */
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }
}
