/*
 * Lists past speed tests for a chosen period in a RecyclerView and shows them as markers on one
 * map. Loading waits for the map callback: the first load runs from there, and later ones run when
 * onProgressChanged receives a new period. The tests list is handed to the adapter, and addTest,
 * updateTest and removeTest change that list and then redraw the markers. Row swipes go to a
 * SwipeCallback built on the adapter and attached through an item touch helper.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.os.Bundle;
import android.support.v4.b.q;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.e;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.adapters.HistoryAdapter;
import meteor.test.and.grade.internet.connection.speed.f.OnProgressListener;
import meteor.test.and.grade.internet.connection.speed.f.OnFragmentReadyListener;
import meteor.test.and.grade.internet.connection.speed.helpers.MapHelper;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.e.SwipeCallback;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;

public class HistoryFragment extends q implements e, OnProgressListener {

    private static final String TAG = HistoryFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private RecyclerView.h layoutManager;
    private HistoryAdapter adapter;
    private android.support.v7.widget.a.a_2 itemTouchHelper;
    private List<PerformanceFilter> tests;
    /**
     * Period indexes 0 to 3 select DAY, WEEK, MONTH and THREE_MONTHS, and the default of 2 selects
     * MONTH. Any other value leaves tests null.
     */
    private int period = 2;
    private CustomMapFragment mapFragment;
    private boolean mapReady;
    private MapHelper mapHelper;

    public static HistoryFragment newInstance(int number) {
        Bundle args = new Bundle();
        args.putInt("object", number);
        HistoryFragment fragment = new HistoryFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        ((OnFragmentReadyListener) k()).onFragmentReady(this);
        initViews(v);
        return v;
    }

    public void initViews(View view) {
        mapHelper = new MapHelper(k());
        mapFragment = (CustomMapFragment) o().a(R.id.mapHistory);
        if (mapFragment != null) {
            mapFragment.a(this);
        }
        recyclerView = view.findViewById(R.id.recyclerViewHistory);
        layoutManager = new LinearLayoutManager(k());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void loadTests() {
        SpeedTestManager speedTestManager = SpeedTestManager.getInstance();
        // Reset first so that a period outside 0 to 3 gives a null list instead of keeping the
        // previous one.
        tests = null;
        switch (period) {
            case 0:
                tests = speedTestManager.getTests(TimeUtils.Period.DAY);
                break;
            case 1:
                tests = speedTestManager.getTests(TimeUtils.Period.WEEK);
                break;
            case 2:
                tests = speedTestManager.getTests(TimeUtils.Period.MONTH);
                break;
            case 3:
                tests = speedTestManager.getTests(TimeUtils.Period.THREE_MONTHS);
                break;
        }
        if (mapHelper != null) {
            mapHelper.clearTests();
            if (tests != null && !tests.isEmpty()) {
                // Markers are added from the last element to the first, and the camera ends on the
                // last element. For three tests, indexes 2, 1 and 0 are added, then index 2 is
                // focused.
                for (int i = tests.size() - 1; i >= 0; i--) {
                    mapHelper.addTest(tests.get(i));
                }
                mapHelper.focusOnTest(tests.get(tests.size() - 1));
            }
            // The adapter and the touch helper are created only on the first load, so the swipe
            // handling is attached once. Later loads just hand the new list to setTests.
            if (adapter == null) {
                adapter = new HistoryAdapter(tests, mapFragment.t(), this, l());
                recyclerView.setAdapter(adapter);
                SwipeCallback swipeCallback = new SwipeCallback(adapter);
                itemTouchHelper = new android.support.v7.widget.a.a_2(swipeCallback);
                itemTouchHelper.a(recyclerView);
            } else {
                adapter.setTests(tests);
            }
        }
    }

    @Override
    public void a(com.google.android.gms.maps.c_2 map) {
        Logger.logDebug(TAG, "onMapReady");
        // Only the first map callback is handled, so the map is set up and the first load runs
        // once.
        if (!mapReady) {
            mapReady = true;
            mapHelper.setMap(map);
            mapHelper.setMapStyle(com.google.android.gms.maps.model.e.a(k(), R.raw.style_json));
            mapHelper.setTrafficEnabled(true);
            loadTests();
        }
    }

    @Override
    public void v() {
        // After the superclass's v() runs, the adapter is refreshed if it has been created.
        super.v();
        refreshAdapter();
    }

    public void addTest(PerformanceFilter test) {
        if (adapter != null) {
            // New tests go to the front of the list, but only once the adapter exists. Before the
            // first load, the test is dropped.
            tests.add(0, test);
            adapter.setTests(tests);
            if (mapHelper != null) {
                mapHelper.addTest(test);
                mapHelper.focusOnTest(test);
            }
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public void updateTest(PerformanceFilter test) {
        if (test != null && tests != null) {
            int i = 0;
            for (PerformanceFilter t : tests) {
                // Tests are matched by id, and the first match is replaced at the same index so
                // the list order stays the same. For example, a match at index 2 becomes remove(2)
                // then add(2, test). If nothing matches, the list is unchanged, but the markers
                // are still rebuilt.
                if (t.getId() == test.getId()) {
                    tests.remove(i);
                    tests.add(i, test);
                    break;
                }
                i++;
            }
            if (mapHelper != null) {
                mapHelper.clearTests();
                for (PerformanceFilter t : tests) {
                    mapHelper.addTest(t);
                }
            }
        }
    }

    public void removeTest(PerformanceFilter test) {
        if (test != null && tests != null) {
            // List.remove(Object) drops the first element that equals the given test. All markers
            // are then rebuilt from what is left.
            tests.remove(test);
            if (mapHelper != null) {
                mapHelper.clearTests();
                for (PerformanceFilter t : tests) {
                    mapHelper.addTest(t);
                }
            }
        }
    }

    public void onDataRefreshed() {
    }

    @Override
    public void onProgressChanged(int newPeriod) {
        // Selecting the period that is already active does not reload the list.
        if (this.period != newPeriod) {
            this.period = newPeriod;
            loadTests();
        }
    }

    public void showTestOnMap(PerformanceFilter test) {
        if (mapHelper != null && test != null) {
            // A test is skipped when both its latitude and longitude are 0, and the map is left
            // unchanged. One nonzero coordinate is enough to clear the map down to this test's
            // marker alone and focus on it.
            if (test.getLatitude() != 0 || test.getLongitude() != 0) {
                mapHelper.clearTests();
                mapHelper.addTest(test);
                mapHelper.focusOnTest(test);
            }
        }
    }
}
