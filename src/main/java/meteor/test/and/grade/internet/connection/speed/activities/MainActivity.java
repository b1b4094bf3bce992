/*
 * Hosts the app's main screen: a pager with a tab strip, a toolbar and a navigation drawer, where
 * positions 0, 1 and 2 are handled as the speed test, dashboard and history pages. Fragments
 * register themselves through onFragmentReady, and results they report through the listener
 * methods are passed on to the other fragments, so a finished test reaches history and refreshes
 * the dashboard's stats and maps. Static fields keep the measured toolbar offset, the location
 * permission state and the resumed flag across activity instances. onResume asks for location
 * permission while its state is unknown, and until setup is done it waits for the first layout
 * pass, measures the toolbar and tabs, then sets up MonsterManager, which drives the welcome, pro
 * and per-tab dialogs. onCreate must run before the setter methods, which work on the views it
 * finds.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.b.q;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.adapters.MainPagerAdapter;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager;
import meteor.test.and.grade.internet.connection.speed.fragments.DashboardFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.f.OnBackPressedListener;
import meteor.test.and.grade.internet.connection.speed.f.OnFragmentReadyListener;
import meteor.test.and.grade.internet.connection.speed.f.OnMoreClickListener;
import meteor.test.and.grade.internet.connection.speed.f.OnRefreshListener;
import meteor.test.and.grade.internet.connection.speed.f.OnResultRemovedListener;
import meteor.test.and.grade.internet.connection.speed.f.OnResultSelectedListener;
import meteor.test.and.grade.internet.connection.speed.f.OnResultSharedListener;
import meteor.test.and.grade.internet.connection.speed.f.OnResultViewedListener;
import meteor.test.and.grade.internet.connection.speed.f.OnToggleListener;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterDialog;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterManager;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.utils.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;

public class MainActivity extends AppCompatActivity implements
        OnFragmentReadyListener,
        OnMoreClickListener,
        OnToggleListener,
        OnResultSelectedListener,
        OnResultRemovedListener,
        OnResultSharedListener,
        OnResultViewedListener,
        OnRefreshListener {

    /**
     * Log tag passed to Logger.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Root container found in waitForLayout; it stays null until then, and the permission Snackbar
     * is skipped while it is null.
     */
    private ViewGroup rootView;

    /**
     * The next four fields are static, so they hold for every instance in the process. setupDone
     * is set by waitForLayout and cleared in onStop, so layout setup runs again on the first
     * resume after each stop.
     */
    private static boolean setupDone = false;
    /**
     * Combined toolbar and tab strip height in pixels, with -1 meaning not yet measured. Because
     * it is static it is measured once per process and reused, e.g. a 56 px toolbar plus 48 px
     * tabs gives 104.
     */
    private static float toolbarOffset = -1;
    /**
     * Once this is GRANTED or DENIED, onResume stops asking for the permission for the rest of the
     * process.
     */
    private static PermissionState locationPermission = PermissionState.PERMISSION_UNKNOWN;
    /**
     * True between onResume and onPause; showHintsRunnable reads it so hints are not shown while
     * the screen is paused.
     */
    private static boolean resumed = false;

    private MainPagerAdapter pagerAdapter = null;
    private CustomViewPager viewPager = null;
    private TabLayout tabLayout = null;

    private DrawerLayout drawerLayout = null;
    private ActionBarDrawerToggle drawerToggle = null;
    private Toolbar toolbar = null;
    private NavigationView navigationView = null;

    /**
     * Assigned in setupMonsterManager, so it stays null until layout setup has run.
     */
    private MonsterManager monsterManager = null;
    private MonsterDialog monsterDialog = null;

    // Fragments
    private HistoryFragment historyFragment = null;
    /**
     * Like historyFragment above, these references are filled by onFragmentReady and stay null
     * until each fragment reports itself, which is why every use checks for null.
     */
    private DashboardFragment dashboardFragment = null;
    private SpeedTestFragment speedtestFragment = null;

    /**
     * Selected tab index, updated by the tab listener and read when deciding which fragment gets
     * hints or monster clicks.
     */
    private int currentTab = 0;
    /**
     * Read by the toolbar menu button; when false, the button does nothing and setDrawerEnabled
     * shows the gray icon.
     */
    private boolean drawerEnabled = true;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * delayed runnables below run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * READY at start, STARTED in onRefresh, FINISHED in onResultSelected; only FINISHED is read,
     * by the welcome dialog path.
     */
    enum SpeedtestState {
        READY, STARTED, FINISHED
    }
    /**
     * Per-instance state, so it starts over as READY when the activity is recreated.
     */
    private SpeedtestState testState = SpeedtestState.READY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views and listeners are wired in dependency order: the toolbar becomes the action bar
        // before the drawer toggle is built around it, and the pager gets its adapter before the
        // tabs are set up from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pagerAdapter = new MainPagerAdapter(g());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ready);
        setSupportActionBar(toolbar);

        // Main ViewPager/Tab initialization
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbours of the shown page alive, so with three pages none is
        // destroyed while swiping and the fragment references here stay usable.
        viewPager.setOffscreenPageLimit(2);
        // This listener only reports later page changes, so the first screen is reported by hand
        // just below.
        viewPager.a(createPageChangeListener());

        // Initialize analytics
        AnalyticsTracker.INSTANCE.init(this);
        AnalyticsTracker.INSTANCE.sendScreen("SpeedtestFragment");

        tabLayout = findViewById(R.id.tabs);
        // Tabs are generated from the pager's adapter, so selecting a tab and swiping the pager
        // stay in sync.
        tabLayout.setupWithViewPager(viewPager);

        // Drawer
        drawerLayout = findViewById(R.id.drawerLayout);

        // Navi view
        navigationView = findViewById(R.id.navigationView);
        navigationView.setItemIconTintList(null); // To inherit default colors
        setupNavigationView(navigationView);

        // One override shows any pending monster unless the monster dialog is already showing. The
        // override given the drawer view calls super and then locks the drawer closed again, so
        // swipe gestures stop working until the menu button unlocks them.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void a(int newState) {
                if (!MonsterDialog.getInstance().isShowing()) {
                    monsterManager.showPendingMonster();
                }
            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        };

        drawerLayout.a(drawerToggle);
        // The drawer starts locked closed, so it cannot be swiped open; only the toolbar button
        // below opens it and unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.a(false);
        drawerToggle.b(R.drawable.ic_menu_white_36dp);
        // The click is ignored while drawerEnabled is false, which setDrawerEnabled controls.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerEnabled) {
                    drawerLayout.e(GravityCompat.START);
                    // Unlock drawer to enable swipe gestures
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });

        // Only the first override has a body. It drops any pending monster, records the new tab,
        // runs that tab's action, and then checks the pro dialog whichever tab was chosen.
        tabLayout.a(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.Tab tab) {
                MonsterManager.getInstance().dismissPending();
                currentTab = tab.getPosition();

                switch (currentTab) {
                    case 0:
                        if (speedtestFragment != null) {
                            // Tab 0 shows hints the speed test fragment has queued.
                            speedtestFragment.showPendingHints();
                        }
                        break;
                    case 1:
                        // The dashboard monster is offered only until its key is marked seen,
                        // which happens when onMoreClicked shows the dashboard dialog.
                        if (!Settings.getInstance().hasSeen("pref_monster_dialog_dashboard")) {
                            MonsterManager.getInstance().showIfNeeded();
                        }
                        if (dashboardFragment != null) {
                            dashboardFragment.onEmptyCallback();
                        }
                        break;
                    case 2:
                        // Same rule for history; its key is marked in the tab 2 branches of
                        // onMoreClicked.
                        if (!Settings.getInstance().hasSeen("pref_monster_dialog_history")) {
                            MonsterManager.getInstance().showIfNeeded();
                        }
                        if (historyFragment != null) {
                            historyFragment.onDataRefreshed();
                        }
                        break;
                    default:
                        break;
                }

                // Needs both conditions: the pro key unseen and the user eligible. The key is
                // marked when the pro dialog is shown in onMoreClicked.
                if (!Settings.getInstance().hasSeen("pref_monster_dialog_pro")
                        && Settings.getInstance().isProEligible()) {
                    MonsterManager.getInstance().showIfNeeded();
                }
            }

            @Override
            public void b(TabLayout.Tab tab) {

            }

            @Override
            public void c(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The tab views sit in the first child of the TabLayout. Each child's clickability is toggled
     * so taps are blocked while the tabs stay visible. Unselected text turns gray when enabled and
     * takes the speed test disabled color otherwise; selected text stays white.
     */
    public void setTabsEnabled(boolean enabled) {
        if (tabLayout != null) {

            LinearLayout linearLayout = ((LinearLayout) tabLayout.getChildAt(0));
            if (linearLayout != null) {
                linearLayout.setEnabled(enabled);

                for (int index = 0; index < linearLayout.getChildCount(); index++) {
                    View childView = linearLayout.getChildAt(index);
                    if (childView != null) {
                        childView.setClickable(enabled);
                        if (enabled) {
                            tabLayout.setTabTextColors(
                                    ContextCompat.getColor(this, R.color.gray),
                                    ContextCompat.getColor(this, R.color.white));
                        } else {
                            tabLayout.setTabTextColors(
                                    ContextCompat.getColor(this, R.color.disabled_component_during_speedtest),
                                    ContextCompat.getColor(this, R.color.white));
                        }
                    }
                }
            }
        }
    }

    /**
     * The setter is called only when the requested state differs from the current one; the
     * condition is the same as isSwipeEnabled() != enabled.
     */
    public void setViewPagerSwipeEnabled(boolean enabled) {
        if (viewPager != null) {
            if ((viewPager.isSwipeEnabled() && !enabled) || (!viewPager.isSwipeEnabled() && enabled)) {
                viewPager.setSwipeEnabled(enabled);
            }
        }
    }

    /**
     * Changes the flag and icon only when the state actually flips and only after onCreate has
     * found the drawer layout; the gray icon marks the disabled state.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (drawerLayout != null) {
            if ((drawerEnabled && !enabled) || (!drawerEnabled && enabled)) {
                drawerEnabled = enabled;
                drawerToggle.b(drawerEnabled ? R.drawable.ic_menu_white_36dp : R.drawable.ic_menu_gray_36dp);
            }
        }
    }

    /**
     * Indices outside 0 to 2 and tabs the layout lacks are ignored. Selecting a tab goes through
     * the tab listener set up in onCreate.
     */
    public void selectTab(int tab) {
        if ((tab >= 0) && (tab <= 2)) {
            TabLayout.Tab tabToSelect = tabLayout.getTabAt(tab);
            if (tabToSelect != null) {
                tabToSelect.select();
            }
        }
    }

    /**
     * Returning true tells NavigationView the event was handled, so the item is shown as selected.
     */
    private void setupNavigationView(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        selectDrawerItem(item);
                        return true;
                    }
                });
    }

    /**
     * After the dispatch, every item, including ids with no case, is checked, its title becomes
     * the activity title, and the drawer closes.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        Logger.logDebug(TAG, "selectDrawerItem");
        switch(menuItem.getItemId()) {
            case R.id.nav_run_speedtest:
                showSpeedtest();
                break;
            case R.id.nav_settings:
                openSettings();
                break;
            case R.id.nav_invite_friend:
                shareInvite();
                break;

            case R.id.nav_message_monster:
                openMessageMonster();
                break;

            default:
                break;
        }

        // Highlight the selected item, update the title, and close the drawer
        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        drawerLayout.closeDrawers();
    }

    private void showSpeedtest() {
        com.opensignal.datacollection.measurements.e.g.c();
        // Switches to the speed test tab first. The test starts from a runnable posted 100 ms
        // later, so it runs after the tab change. If the speed test fragment has not registered by
        // then, nothing starts.
        selectTab(0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (speedtestFragment != null) {
                    speedtestFragment.beginTest();
                }
            }
        }, 100);
    }

    /**
     * Opens settings with a slide-in from the right, the current screen sliding out to the left.
     */
    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class),
                ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
    }

    /**
     * Sends the invite subject and text as a plain-text share through the system chooser, so the
     * user picks the target app.
     */
    private void shareInvite() {
        String subject = getString(R.string.invite_friend_subject);
        String message = getString(R.string.invite_friend_message);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.invite_share_dialog_title)));
    }

    /**
     * Uses the same slide animations as openSettings.
     */
    private void openMessageMonster() {
        startActivity(new Intent(this, MessageMonsterActivity.class),
                ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
    }

    /**
     * While the navigation view is shown, Back closes the drawer instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (navigationView.isShown()) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in requestLocationPermission. Other codes skip the
        // switch but still reach the analytics event at the end.
        switch (requestCode) {
            case 1: // Location permission request code
                {
                    // Empty arrays mean the request was cancelled: the dashboard maps are cleared
                    // and the early return also skips the analytics event.
                    if (permissions.length == 0) {
                        // If request is cancelled, result arrays are empty.
                        dashboardFragment.clearAllMaps();
                        return;
                    } else {
                        // grantResults is read at the same index as permissions, since the two
                        // arrays are parallel. Only the fine location entry is acted on, matched
                        // by name without regard to case.
                        for (int index = 0; index < permissions.length; index++) {
                            String permission = permissions[index];
                            int grantResult = grantResults[index];
                            if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // On a grant the static state becomes GRANTED, and the all-tests
                                // map, its traffic layer and the best and worst maps are
                                // refreshed. On a denial the maps are cleared and the user is
                                // asked to grant the permission if the root view exists.
                                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                    // PERMISSION_GRANTED
                                    locationPermission = PermissionState.PERMISSION_GRANTED;

                                    dashboardFragment.refreshAllTestsMap();
                                    dashboardFragment.setAllTestsMapTrafficEnabled(true);
                                    dashboardFragment.refreshBestTestMap();
                                    dashboardFragment.refreshWorstTestMap();
                                } else {
                                    // PERMISSION_DENIED
                                    locationPermission = PermissionState.PERMISSION_DENIED;

                                    dashboardFragment.clearAllMaps();

                                    if (rootView != null) {
                                        Snackbar.make(rootView, R.string.please_grant_location_permission, Snackbar.LENGTH_SHORT).a();
                                    }
                                }
                            }
                        }
                    }
                }
        }

        // Any state other than GRANTED is reported as denied, including UNKNOWN when no fine
        // location entry was in the result.
        AnalyticsTracker.INSTANCE.sendEvent(
                "WelcomeActivity",
                locationPermission == PermissionState.PERMISSION_GRANTED ? "Location permission granted" : "Location permission denied", "", -1);
    }

    /**
     * UNKNOWN until a result or the checks in onResume settle it; onResume asks only while it is
     * UNKNOWN.
     */
    enum PermissionState {
        PERMISSION_UNKNOWN, PERMISSION_GRANTED, PERMISSION_DENIED
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the checks below so the hint runnable sees the activity as active.
        resumed = true;

        if (locationPermission == PermissionState.PERMISSION_UNKNOWN) {
            // Before API 23 (M) permissions are granted at install, so no runtime request is
            // needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!hasLocationPermission(this)) {
                    // User has not granted permission
                    requestLocationPermission(this);
                } else {
                    locationPermission = PermissionState.PERMISSION_GRANTED;
                }
            } else {
                // Permissions are automatically granted
                locationPermission = PermissionState.PERMISSION_GRANTED;
            }
        }

        // Runs once per start, since onStop clears setupDone.
        if (!setupDone) {
            waitForLayout();
        }
    }

    /**
     * Below API 23 the result is always true, even for a null activity. From API 23 on, a null
     * activity or a fine location permission that has not been granted gives false.
     */
    public static boolean hasLocationPermission(Activity context) {
        boolean hasLocationPermission = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context == null) {
                hasLocationPermission = false;
            } else if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                hasLocationPermission = false;
            }
        }

        return hasLocationPermission;
    }

    /**
     * Returns true only when a request was actually issued: API 23 or higher, a non-null activity
     * and the permission not yet held. The answer comes with request code 1 to that activity's
     * onRequestPermissionsResult.
     */
    public static boolean requestLocationPermission(Activity context) {
        boolean permissionRequested = false;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && context != null) {
            if (!hasLocationPermission(context)) {
                context.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        1); // Location permission request code
                permissionRequested = true;
            }
        }

        return permissionRequested;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending hint runnables check this flag and do nothing while paused.
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsTracker.INSTANCE.reportActivityStop(this);
        // Clearing the flag makes the next onResume run waitForLayout again and set up
        // MonsterManager with the current root view.
        setupDone = false;
    }

    /**
     * setupDone is set first, so it stays true even if the root view is missing and nothing else
     * happens. If the offset has not been measured yet, a one-shot layout listener measures it and
     * then sets up MonsterManager. Otherwise setup runs at once with the offset already stored.
     */
    public void waitForLayout() {
        setupDone = true;
        rootView = findViewById(R.id.activity_main);
        if (rootView != null) {
            if (MainActivity.toolbarOffset == -1) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first callback, so later layout
                        // passes don't measure again or repeat the setup.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Heights are only known after layout, which is why this waits for the
                        // global layout callback. For example, 56 plus 48 stores 104.
                        MainActivity.toolbarOffset = toolbar.getHeight() + tabLayout.getHeight();
                        setupMonsterManager();
                    }
                });
            } else {
                setupMonsterManager();
            }
        }
    }

    /**
     * Gives MonsterManager the root view and toolbar offset, then attaches this activity. The
     * callback passed to whenReady runs when the manager is ready and does nothing if a monster
     * dialog is already showing.
     */
    public void setupMonsterManager() {
        monsterManager = MonsterManager.getInstance();
        monsterManager.setup(rootView, toolbarOffset);
        monsterManager.attach(this);

        monsterManager.whenReady(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (!MonsterDialog.getInstance().isShowing()) {
                    // The welcome dialog appears until its key is marked. Its button dismisses the
                    // dialog and marks the key, and on first run it also shows speed test hints if
                    // that tab is current.
                    if (!Settings.getInstance().hasSeen("pref_monster_dialog_welcome")) {
                        monsterDialog = MonsterDialog.getInstance();
                        monsterDialog.setPrimaryButton(getString(R.string.got_it),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        monsterDialog.dismiss();
                                        Settings.getInstance().markSeen("pref_monster_dialog_welcome");
                                        if (Settings.getInstance().isFirstRun()) {
                                            if ((speedtestFragment != null) && (currentTab == 0)) {
                                                speedtestFragment.showPendingHints();
                                            }
                                        }
                                    }
                                });
                        // The welcome message shows 2000 ms later; the button handler is attached
                        // before that.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                monsterDialog.showMessage(getString(R.string.monster_dialog_title_presentation), getString(R.string.monster_dialog_message_presentation));
                            }
                        }, 2000);
                    } else if (Settings.getInstance().isFirstRun()) {
                        if ((speedtestFragment != null) && (currentTab == 0) && (testState == SpeedtestState.FINISHED)) {
                            speedtestFragment.showPendingHints();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any saved state has been restored, so the toggle icon matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update itself for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the toolbar's home item first; other items go to the default
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While the pro key is unseen, each click sends an analytics event. Eligible users then get
     * the pro dialog. Otherwise, and once the pro key is marked, tab 0 hands the click to the
     * speed test fragment, and tabs 1 and 2 show their info dialog and mark its key.
     */
    @Override
    public void onMoreClicked() {
        if (!Settings.getInstance().hasSeen("pref_monster_dialog_pro")) {
            AnalyticsTracker.INSTANCE.sendEvent("MainActivity", "Clicked monster", "you are all set dialog", -1);
            if (Settings.getInstance().isProEligible()) {
                MonsterManager.getInstance().whenReady(new OnBackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        monsterDialog = MonsterDialog.getInstance();
                        monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                monsterDialog.dismiss();
                            }
                        });
                        monsterDialog.showMessage(getString(R.string.monster_dialog_pro_title), getString(R.string.monster_dialog_pro_message));
                        // The key is marked when the dialog is shown, not when its button is
                        // pressed, so the pro check in the tab listener stops firing from this
                        // point.
                        Settings.getInstance().markSeen("pref_monster_dialog_pro");
                    }
                });
            } else {
                if (currentTab == 0) {
                    if (speedtestFragment != null) {
                        speedtestFragment.onMonsterClicked();
                    }
                } else if (currentTab == 1) {
                    if (dashboardFragment != null) {
                        AnalyticsTracker.INSTANCE.sendEvent("DashboardFragment", "Clicked monster", "show general info dialog", -1);
                        MonsterManager.getInstance().whenReady(new OnBackPressedListener() {
                            @Override
                            public void onBackPressed() {
                                monsterDialog = MonsterDialog.getInstance();
                                monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        monsterDialog.dismiss();
                                    }
                                });
                                monsterDialog.showMessage(getString(R.string.monster_dialog_title_dashboard), getString(R.string.monster_dialog_dashboard_message));
                                // Marking this key stops the tab listener from offering the
                                // dashboard monster again.
                                Settings.getInstance().markSeen("pref_monster_dialog_dashboard");
                            }
                        });
                    }
                } else if (currentTab == 2) {
                    if (historyFragment != null) {
                        AnalyticsTracker.INSTANCE.sendEvent("HistoryFragment", "Clicked monster", "show general info dialog", -1);
                        MonsterManager.getInstance().whenReady(new OnBackPressedListener() {
                            @Override
                            public void onBackPressed() {
                                monsterDialog = MonsterDialog.getInstance();
                                monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        monsterDialog.dismiss();
                                    }
                                });
                                monsterDialog.showMessage(getString(R.string.monster_dialog_historytab_title), getString(R.string.monster_dialog_historytab_message));
                                // Marking this key stops the tab listener from offering the
                                // history monster again.
                                Settings.getInstance().markSeen("pref_monster_dialog_history");
                            }
                        });
                    }
                }
            }
        } else {
            // Same per-tab handling as the branch above, used once the pro dialog has been seen;
            // no "you are all set" event is sent here.
            if (currentTab == 0) {
                if (speedtestFragment != null) {
                    speedtestFragment.onMonsterClicked();
                }
            } else if (currentTab == 1) {
                if (dashboardFragment != null) {
                    AnalyticsTracker.INSTANCE.sendEvent("DashboardFragment", "Clicked monster", "show general info dialog", -1);
                    MonsterManager.getInstance().whenReady(new OnBackPressedListener() {
                        @Override
                        public void onBackPressed() {
                            monsterDialog = MonsterDialog.getInstance();
                            monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    monsterDialog.dismiss();
                                }
                            });
                            monsterDialog.showMessage(getString(R.string.monster_dialog_title_dashboard), getString(R.string.monster_dialog_dashboard_message));
                            Settings.getInstance().markSeen("pref_monster_dialog_dashboard");
                        }
                    });
                }
            } else if (currentTab == 2) {
                if (historyFragment != null) {
                    AnalyticsTracker.INSTANCE.sendEvent("HistoryFragment", "Clicked monster", "show general info dialog", -1);
                    MonsterManager.getInstance().whenReady(new OnBackPressedListener() {
                        @Override
                        public void onBackPressed() {
                            monsterDialog = MonsterDialog.getInstance();
                            monsterDialog.setPrimaryButton(getString(R.string.got_it), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    monsterDialog.dismiss();
                                }
                            });
                            monsterDialog.showMessage(getString(R.string.monster_dialog_historytab_title), getString(R.string.monster_dialog_historytab_message));
                            Settings.getInstance().markSeen("pref_monster_dialog_history");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Marks the test as running, so the welcome path's first-run hints wait until a result
        // arrives.
        testState = SpeedtestState.STARTED;

        if (!Settings.getInstance().hasSeen("pref_monster_dialog_apps")) {
            // While the apps dialog key is unseen, a hint queued by an earlier result is cancelled
            // so it cannot appear during the new test.
            if ((handler != null) && (showHintsRunnable != null)) {
                handler.removeCallbacks(showHintsRunnable); // Remove pending hint
            }
        }
    }

    /**
     * Posted 4000 ms after a result. Resumed state and the current tab are checked when it runs,
     * not when it is posted, so leaving the speed test tab in the meantime suppresses the hints.
     */
    private Runnable showHintsRunnable = new Runnable() {
        @Override
        public void run() {
            if (resumed) {
                if (currentTab == 0) {
                    speedtestFragment.showPendingHints();
                }
            }
        }
    };

    @Override
    public void onResultSelected(PerformanceFilter result) {
        // A finished result fans out to every registered fragment: it is added to history, and the
        // dashboard refreshes stats before adding the test to its all-tests map and redrawing all
        // three maps.
        testState = SpeedtestState.FINISHED;

        if (historyFragment != null) {
            historyFragment.addTest(result);
        }
        if (dashboardFragment != null) {
            dashboardFragment.refreshStats();
            dashboardFragment.addAllTestsMapTest(result);
            dashboardFragment.refreshAllTestsMap();
            dashboardFragment.refreshBestTestMap();
            dashboardFragment.refreshWorstTestMap();
        }

        if (speedtestFragment != null) {
            // Delayed hint, cancelled by onRefresh if a new test starts first.
            handler.postDelayed(showHintsRunnable, 4000);
        }
    }

    @Override
    public void onFragmentReady(q fragment) {
        // Null reports are ignored, and the first instance of each type is kept: a later fragment
        // of the same type is not stored while a reference is held.
        if (fragment != null) {
            if (fragment instanceof HistoryFragment) {
                if (historyFragment == null) {
                    historyFragment = (HistoryFragment) fragment;
                }
            } else if (fragment instanceof DashboardFragment) {
                if (dashboardFragment == null) {
                    dashboardFragment = (DashboardFragment) fragment;
                }
            } else if (fragment instanceof SpeedTestFragment) {
                if (speedtestFragment == null) {
                    speedtestFragment = (SpeedTestFragment) fragment;
                }
            }
        }
    }

    @Override
    public void onResultViewed(PerformanceFilter result) {
        // Forwards the request to the history fragment's map; nothing happens if history has not
        // registered.
        if (historyFragment != null) {
            historyFragment.showTestOnMap(result);
        }
    }

    @Override
    public void onResultShared(PerformanceFilter result) {
        // A changed result updates its entry in the dashboard's all-tests map and in history, and
        // the best and worst maps are reset.
        if (dashboardFragment != null) {
            dashboardFragment.updateAllTestsMapTest(result);
            dashboardFragment.resetBestAndWorstTestMaps();
        }
        if (historyFragment != null) {
            historyFragment.updateTest(result);
        }
    }

    public ViewPager.OnPageChangeListener createPageChangeListener() {
        // Only the page-selected override has a body; it reports the page's screen name, and
        // positions outside 0 to 2 send nothing.
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int position) {
                switch (position) {
                    case 0:
                        AnalyticsTracker.INSTANCE.sendScreen("SpeedtestFragment");
                        break;
                    case 1:
                        AnalyticsTracker.INSTANCE.sendScreen("DashboardFragment");
                        break;
                    case 2:
                        AnalyticsTracker.INSTANCE.sendScreen("HistoryFragment");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void a(int state) {

            }
        };
    }

    @Override
    public void onToggled(boolean isChecked) {
        // Forwards the toggle state to the dashboard's auto-tips setting, if the dashboard has
        // registered.
        if (dashboardFragment != null) {
            dashboardFragment.setAutoTipsChecked(isChecked);
        }
    }

    @Override
    public void onResultRemoved(PerformanceFilter result) {
        // For a removed result the dashboard recomputes stats, drops the test from its all-tests
        // map and resets the best and worst maps, then history removes the entry.
        if (dashboardFragment != null) {
            dashboardFragment.refreshStats();
            dashboardFragment.removeAllTestsMapTest(result);
            dashboardFragment.resetBestAndWorstTestMaps();
        }
        if (historyFragment != null) {
            historyFragment.removeTest(result);
        }
    }
}
