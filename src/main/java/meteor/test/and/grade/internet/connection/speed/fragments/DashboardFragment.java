/*
 * Builds a dashboard screen that shows overall test statistics, three maps (all tests, the best
 * test and the worst test), a monster on/off switch, an automatic tips checkbox and a message
 * button. The three maps arrive through one map callback, and three boolean flags decide which
 * MapHelper gets each map. Only the first map is requested when the view is created; each later
 * map is requested from inside the callback. The public methods let outside code add, remove or
 * update tests on the all-tests map, redraw the best and worst maps, refresh the statistics and
 * set the tips checkbox. The refresh methods post their work to a Handler to run 300 ms later.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.b.q;
import android.support.v4.b.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.e;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.f.OnFragmentReadyListener;
import meteor.test.and.grade.internet.connection.speed.helpers.MapHelper;
import meteor.test.and.grade.internet.connection.speed.preferences.Settings;
import meteor.test.and.grade.internet.connection.speed.monster.MonsterManager;
import meteor.test.and.grade.internet.connection.speed.utils.AnalyticsTracker;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;

public class DashboardFragment extends q implements e {

    private static final String TAG = DashboardFragment.class.getSimpleName();

    private MapHelper allTestsMapHelper;
    private MapHelper bestTestMapHelper;
    private MapHelper worstTestMapHelper;
    /**
     * These flags record which maps have been received. They are reset each time the view is
     * created, and a map callback that finds all three set does nothing.
     */
    private boolean allTestsMapReady;
    private boolean bestTestMapReady;
    private boolean worstTestMapReady;
    private ScrollView scrollView;
    private CheckBox autoTipsCheckBox;
    private View rootView;
    private Button mapListButton;
    /**
     * Created when the fragment object is created, so it posts to the looper of the thread that
     * constructs the fragment. Only the delayed refresh methods use it.
     */
    private Handler handler = new Handler();

    public static DashboardFragment newInstance(int number) {
        Bundle args = new Bundle();
        // The number is stored in the arguments bundle under the key "object" and passed to g;
        // nothing in this class reads it back.
        args.putInt("object", number);
        DashboardFragment fragment = new DashboardFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false for attachToRoot returns the inflated layout without adding it to the
        // container here.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        scrollView = rootView.findViewById(R.id.scrollView);

        mapListButton = rootView.findViewById(R.id.btMapList);
        mapListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only switches to tab index 2 when the activity returned by l() is a
                // MainActivity; for any other activity the click does nothing.
                r activity = l();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).selectTab(2);
                }
            }
        });

        // The helpers exist before any map does, so the public add, remove and update methods can
        // be called before the maps are set. A view made again waits for its maps anew.
        allTestsMapReady = bestTestMapReady = worstTestMapReady = false;
        allTestsMapHelper = new MapHelper(k());
        bestTestMapHelper = new MapHelper(k());
        worstTestMapHelper = new MapHelper(k());
        // If this fragment lookup returns null, no map callback is ever requested, so all three
        // maps stay unset, because the best and worst maps are only requested from inside the
        // callback chain.
        CustomMapFragment customMapFragment = (CustomMapFragment) o().a(R.id.map);
        if (customMapFragment != null) {
            customMapFragment.a(this);
            customMapFragment.setListener(new CustomMapFragment.OnMapTouchListener() {
                @Override
                public void onTouch() {
                    // When the map is touched, the scroll view is told not to intercept the touch,
                    // so a drag pans the map instead of scrolling the dashboard.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        }

        // The statistics are filled in before the host is told the fragment is ready, so the
        // counts are already shown by then.
        bindStats(rootView);
        ((OnFragmentReadyListener) k()).onFragmentReady(this);


        Switch switchMonster = rootView.findViewById(R.id.switchMonster);
        // The initial state is set before the listener is attached, so restoring the saved value
        // neither sends an analytics event nor calls turnOn or turnOff.
        switchMonster.setChecked(Settings.getInstance().isMonsterEnabled());
        switchMonster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AnalyticsTracker.INSTANCE.sendEvent("DashboardFragment", "Turned monster on", "", -1);
                    MonsterManager.getInstance()
                            .turnOn();
                } else {
                    AnalyticsTracker.INSTANCE.sendEvent("DashboardFragment", "Turned monster off", "", -1);
                    MonsterManager.getInstance()
                            .turnOff();
                }
            }
        });

        autoTipsCheckBox = rootView.findViewById(R.id.cbAutomaticTips);
        // As with the switch, the saved value is applied before the listener exists, so restoring
        // it does not write the setting back or send an event.
        autoTipsCheckBox.setChecked(Settings.getInstance().isMonsterTipsEnabled());
        autoTipsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AnalyticsTracker.INSTANCE.sendEvent("DashboardFragment", "Monster auto tips turned " + (isChecked ? "on" : "off"), "",
                        -1);
                // The tips choice is written straight to Settings, whereas the monster switch goes
                // through MonsterManager.
                Settings.getInstance().setMonsterTipsEnabled(isChecked);
            }
        });

        Button btMessage = rootView.findViewById(R.id.btMessage);
        btMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.INSTANCE.sendEvent("DashboardFragment", "Message monster clicked", "", -1);
                a(new Intent(k(), MessageMonsterActivity.class));
            }
        });

        return rootView;
    }

    // The three maps become ready one after another: each one requests the next map when it is set up.
    @Override
    public void a(com.google.android.gms.maps.c_2 map) {
        Logger.logDebug(TAG, "onMapReady");

        // The first callback goes to the map of all tests, the second to the best test's map and
        // the third to the worst test's map. Any callback after that is ignored.
        if (!allTestsMapReady) {
            allTestsMapReady = true;
            allTestsMapHelper.setMap(map);
            allTestsMapHelper.setMapStyle(com.google.android.gms.maps.model.e.a(k(), R.raw.style_json));
            // The camera starts on the latest test. If there is none yet, the default location is
            // shown instead.
            PerformanceFilter latestTest = SpeedTestManager.getInstance().getLatestTest();
            if (latestTest != null) {
                allTestsMapHelper.focusOnTest(latestTest);
            } else {
                allTestsMapHelper.showDefaultLocation();
            }
            allTestsMapHelper.setTrafficEnabled(true);
            // Every test of all time is added as a marker. refreshAllTestsMap then schedules a
            // second focus on the latest test 300 ms later.
            addAllTimeTestsToMap();
            refreshAllTestsMap();
            // The map from the fragment with id mapBest becomes the next callback, so it goes to
            // bestTestMapHelper.
            CustomMapFragment mapBestFragment = (CustomMapFragment) o().a(R.id.mapBest);
            if (mapBestFragment != null) {
                mapBestFragment.a(this);
            }
        } else if (!bestTestMapReady) {
            bestTestMapReady = true;
            bestTestMapHelper.setMap(map);
            bestTestMapHelper.setMapStyle(com.google.android.gms.maps.model.e.a(k(), R.raw.style_json));
            // Gestures and the toolbar are turned off so that the best and worst maps act as fixed
            // previews inside the scroll view.
            bestTestMapHelper.setGesturesEnabled(false);
            bestTestMapHelper.setToolbarEnabled(false);
            PerformanceFilter bestTest = SpeedTestManager.getInstance().getBestTest();
            if (bestTest != null) {
                bestTestMapHelper.focusOnTest(bestTest);
            } else {
                bestTestMapHelper.showDefaultLocation();
            }
            // The camera may already be on the best test, but showBestTest only adds its marker if
            // thresholds can be created for it.
            showBestTest();
            // The map from the fragment with id mapWorst goes to worstTestMapHelper.
            CustomMapFragment mapWorstFragment = (CustomMapFragment) o().a(R.id.mapWorst);
            if (mapWorstFragment != null) {
                mapWorstFragment.a(this);
            }
        } else if (!worstTestMapReady) {
            worstTestMapReady = true;
            worstTestMapHelper.setMap(map);
            worstTestMapHelper.setMapStyle(com.google.android.gms.maps.model.e.a(k(), R.raw.style_json));
            worstTestMapHelper.setGesturesEnabled(false);
            worstTestMapHelper.setToolbarEnabled(false);
            PerformanceFilter worstTest = SpeedTestManager.getInstance().getWorstTest();
            if (worstTest != null) {
                worstTestMapHelper.focusOnTest(worstTest);
            } else {
                worstTestMapHelper.showDefaultLocation();
            }
            showWorstTest();
        }
    }

    /**
     * Counts are shown as plain numbers. Shares are multiplied by 100 and rounded, so a share of
     * 0.456 becomes 45.6, then 46, then "46%".
     */
    private void bindStats(View v) {
        setStatText(v, R.id.tvTopStatsTestsValue, "" + SpeedTestManager.getInstance()
                .getTestCount());
        setStatText(v, R.id.tvTopStatsPlacesValue, "" + SpeedTestManager.getInstance()
                .getPlaceCount());
        setStatText(v, R.id.tvTopStatsPercenteCellValue, Math.round(SpeedTestManager.getInstance()
                .getCellularShare() * 100f) + "%");
        setStatText(v, R.id.tvTopStatsPercenteWifiValue, Math.round(SpeedTestManager.getInstance()
                .getWifiShare() * 100f) + "%");
    }

    private void setStatText(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    /**
     * Null tests are ignored, and so are calls made before the view exists, while the helper is
     * still null.
     */
    public void addAllTestsMapTest(PerformanceFilter test) {
        if (test != null && allTestsMapHelper != null) {
            allTestsMapHelper.addTest(test);
        }
    }

    /**
     * Loads the ALL_TIME period from SpeedTestManager and adds each test as a marker. Nothing is
     * cleared first, so calling this twice adds the same tests again.
     */
    private void addAllTimeTestsToMap() {
        if (allTestsMapHelper != null) {
            for (PerformanceFilter test : SpeedTestManager.getInstance()
                    .getTests(TimeUtils.Period.ALL_TIME)) {
                allTestsMapHelper.addTest(test);
            }
        }
    }

    private void showBestTest() {
        PerformanceFilter bestTest = SpeedTestManager.getInstance()
                .getBestTest();
        // A marker is only added when PerformanceThresholdsFactory returns a non-null result for
        // the test. Otherwise the map keeps its camera position but shows no marker.
        if (bestTest != null && PerformanceThresholdsFactory.create(k(), bestTest) != null) {
            bestTestMapHelper.addTest(bestTest);
        }
    }

    private void showWorstTest() {
        PerformanceFilter worstTest = SpeedTestManager.getInstance()
                .getWorstTest();
        if (worstTest != null && PerformanceThresholdsFactory.create(k(), worstTest) != null) {
            worstTestMapHelper.addTest(worstTest);
        }
    }

    /**
     * Needs the view to have been created, because both helpers are used without a null check.
     * Each map is cleared first, so a new best or worst test replaces the old marker instead of
     * joining it.
     */
    public void resetBestAndWorstTestMaps() {
        bestTestMapHelper.clearTests();
        showBestTest();
        worstTestMapHelper.clearTests();
        showWorstTest();
    }

    /**
     * The test is passed on as given, even if it is null; only a missing helper is checked.
     */
    public void removeAllTestsMapTest(PerformanceFilter test) {
        if (allTestsMapHelper != null) {
            allTestsMapHelper.removeTest(test);
        }
    }

    public void updateAllTestsMapTest(PerformanceFilter test) {
        if (allTestsMapHelper != null) {
            allTestsMapHelper.updateTest(test);
        }
    }

    /**
     * Rebinds from rootView, so it needs the view to have been created at least once.
     */
    public void refreshStats() {
        bindStats(rootView);
    }

    public void onEmptyCallback() {

    }

    /**
     * Each call posts its own runnable. Three calls within 300 ms cause three refocuses on
     * whatever the latest test is at the moment each one runs.
     */
    public void refreshAllTestsMap() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                allTestsMapHelper.focusOnTest(SpeedTestManager.getInstance().getLatestTest());
            }
        }, 300);

    }

    /**
     * After 300 ms the marker is replaced with the current best test. If there is no best test,
     * the map is left as it is. Unlike showBestTest, this does not check the thresholds.
     */
    public void refreshBestTestMap() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PerformanceFilter bestTest = SpeedTestManager.getInstance().getBestTest();
                if (bestTest != null) {
                    bestTestMapHelper.clearTests();
                    bestTestMapHelper.addTest(bestTest);
                    bestTestMapHelper.focusOnTest(SpeedTestManager.getInstance().getBestTest());
                }
            }
        }, 300);
    }

    /**
     * Same as the best-test refresh: after 300 ms the single marker is replaced with the current
     * worst test, or the map is left alone if there is none.
     */
    public void refreshWorstTestMap() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PerformanceFilter worstTest = SpeedTestManager.getInstance().getWorstTest();
                if (worstTest != null) {
                    worstTestMapHelper.clearTests();
                    worstTestMapHelper.addTest(worstTest);
                    worstTestMapHelper.focusOnTest(worstTest);
                }
            }
        }, 300);
    }

    /**
     * Only calls showDefaultLocation on each helper. No clearTests call is made here.
     */
    public void clearAllMaps() {
        allTestsMapHelper.showDefaultLocation();
        bestTestMapHelper.showDefaultLocation();
        worstTestMapHelper.showDefaultLocation();
    }

    public void setAutoTipsChecked(boolean checked) {
        // Unlike the restore in the view setup, this runs with the listener attached, so it also
        // saves the setting and sends the analytics event.
        autoTipsCheckBox.setChecked(checked);
    }

    public void setAllTestsMapTrafficEnabled(boolean enabled) {
        allTestsMapHelper.setTrafficEnabled(enabled);
    }
}
