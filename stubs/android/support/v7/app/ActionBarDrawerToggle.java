/*
 * Stand-in for appcompat's ActionBarDrawerToggle (named), kept small: it draws no arrow of its own;
 * the toolbar's navigation icon is the drawable given to b(int), shown while the drawer indicator
 * is off.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Ties a toolbar's navigation button to a drawer. With the drawer indicator on, the button opens or
 * closes the drawer; with it off, the button runs the toolbar navigation click listener.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawer;
    private final Toolbar bar;
    private boolean indicatorEnabled = true;
    private int homeAsUpRes;
    private View.OnClickListener navigationClickListener;

    /**
     * The two description strings are not used by this stand-in.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDescriptionRes, int closeDescriptionRes) {
        drawer = drawerLayout;
        bar = toolbar;
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indicatorEnabled) {
                    toggle();
                } else if (navigationClickListener != null) {
                    navigationClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * onDrawerOpened.
     */
    @Override
    public void a(View drawerView) {
    }

    /**
     * onDrawerClosed.
     */
    @Override
    public void b(View drawerView) {
    }

    /**
     * onDrawerStateChanged.
     */
    @Override
    public void a(int newState) {
    }

    /**
     * setDrawerIndicatorEnabled.
     */
    public void a(boolean enabled) {
        indicatorEnabled = enabled;
        syncState();
    }

    /**
     * setHomeAsUpIndicator: a drawable resource.
     */
    public void b(int resId) {
        homeAsUpRes = resId;
        syncState();
    }

    public void setToolbarNavigationClickListener(View.OnClickListener listener) {
        navigationClickListener = listener;
    }

    /**
     * Shows the home-as-up drawable as the navigation icon while the drawer indicator is off.
     */
    public void syncState() {
        if (!indicatorEnabled && homeAsUpRes != 0) {
            bar.setNavigationIcon(homeAsUpRes);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    /**
     * The home item toggles the drawer while the drawer indicator is on.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && indicatorEnabled) {
            toggle();
            return true;
        }
        return false;
    }

    private void toggle() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            drawer.e(GravityCompat.START);
        }
    }
}
