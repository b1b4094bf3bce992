/*
 * Wraps a c_2 map that may arrive late or be swapped. Every setter records its setting in a field
 * and forwards it only while a map is present, and setMap replays all recorded settings, the last
 * camera position and the markers onto the new map. tests holds every test given, with or without
 * a location, while markers holds the marker each located test has on the current map; both are
 * keyed by test id.
 */
package meteor.test.and.grade.internet.connection.speed.helpers;

import android.content.Context;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.e;

import java.util.LinkedHashMap;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;

/**
 * Shows tests as markers on one map, one marker per test that has a location (a test at exactly
 * 0,0 has none). Tests and settings given before the map exists are kept and applied in setMap.
 * Tests are matched by id.
 */
public class MapHelper {

    private static final double DEFAULT_LATITUDE = 0;
    private static final double DEFAULT_LONGITUDE = 0;
    private static final float DEFAULT_ZOOM = 1f;
    private static final float TEST_ZOOM = 14f;

    private final Context context;
    /**
     * Null until setMap gets a map, and null again after setMap(null).
     */
    private c_2 map;
    private e mapStyle;
    private boolean trafficEnabled;
    private boolean gesturesEnabled = true;
    private boolean toolbarEnabled = true;
    /**
     * False until the first camera move, so a new map keeps its own starting camera unless a move
     * was asked for.
     */
    private boolean cameraSet;
    private double cameraLatitude;
    private double cameraLongitude;
    private float cameraZoom;
    /**
     * Insertion-ordered maps, so markers are re-added in the order the tests were first added.
     */
    private final Map<Long, PerformanceFilter> tests = new LinkedHashMap<>();
    private final Map<Long, c_2.Marker> markers = new LinkedHashMap<>();

    public MapHelper(Context context) {
        this.context = context;
    }

    public void setMap(c_2 map) {
        this.map = map;
        if (map == null) {
            // Without a map the markers are only forgotten, while the tests are kept for the next
            // map.
            markers.clear();
            return;
        }
        if (mapStyle != null) {
            map.setMapStyle(mapStyle);
        }
        map.setTrafficEnabled(trafficEnabled);
        map.setGesturesEnabled(gesturesEnabled);
        map.setToolbarEnabled(toolbarEnabled);
        if (cameraSet) {
            map.moveCamera(cameraLatitude, cameraLongitude, cameraZoom);
        }
        // Markers from an earlier map are dropped without removal calls, then rebuilt on this map
        // for every stored test.
        markers.clear();
        for (PerformanceFilter test : tests.values()) {
            addMarker(test);
        }
    }

    public void setMapStyle(e mapStyle) {
        this.mapStyle = mapStyle;
        if (map != null) {
            map.setMapStyle(mapStyle);
        }
    }

    /**
     * Moves the camera to the test. A null test, or one without a location, leaves the camera
     * where it is.
     */
    public void focusOnTest(PerformanceFilter test) {
        if (test != null && hasLocation(test)) {
            moveCamera(test.getLatitude(), test.getLongitude(), TEST_ZOOM);
        }
    }

    /**
     * Shows the whole world.
     */
    public void showDefaultLocation() {
        moveCamera(DEFAULT_LATITUDE, DEFAULT_LONGITUDE, DEFAULT_ZOOM);
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        if (map != null) {
            map.setTrafficEnabled(enabled);
        }
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
        if (map != null) {
            map.setGesturesEnabled(enabled);
        }
    }

    public void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
        if (map != null) {
            map.setToolbarEnabled(enabled);
        }
    }

    /**
     * Adds the test; a test with the id of one already shown replaces it.
     */
    public void addTest(PerformanceFilter test) {
        if (test == null) {
            return;
        }
        // The old marker is removed before the put, so an id never has two markers; a replacement
        // without a location ends up with none.
        removeMarker(test.getId());
        tests.put(test.getId(), test);
        addMarker(test);
    }

    public void removeTest(PerformanceFilter test) {
        if (test == null) {
            return;
        }
        removeMarker(test.getId());
        tests.remove(test.getId());
    }

    /**
     * Replaces the shown test with the same id; a test not shown is not added.
     */
    public void updateTest(PerformanceFilter test) {
        if (test != null && tests.containsKey(test.getId())) {
            addTest(test);
        }
    }

    public void clearTests() {
        // removeMarker touches only markers, so iterating over tests.keySet here is not disturbed.
        for (Long id : tests.keySet()) {
            removeMarker(id);
        }
        tests.clear();
    }

    private void moveCamera(double latitude, double longitude, float zoom) {
        // The position is recorded even without a map, so that setMap can apply it later.
        cameraSet = true;
        cameraLatitude = latitude;
        cameraLongitude = longitude;
        cameraZoom = zoom;
        if (map != null) {
            map.moveCamera(latitude, longitude, zoom);
        }
    }

    private void addMarker(PerformanceFilter test) {
        if (map != null && hasLocation(test)) {
            // The title uses download / 1000 with history_speed_value, the same as the history
            // rows.
            String title = context.getString(R.string.history_speed_value, test.getDownloadSpeed() / 1000);
            markers.put(test.getId(), map.addMarker(test.getLatitude(), test.getLongitude(), title));
        }
    }

    private void removeMarker(long id) {
        c_2.Marker marker = markers.remove(id);
        if (marker != null && map != null) {
            map.removeMarker(marker);
        }
    }

    private static boolean hasLocation(PerformanceFilter test) {
        // Only exactly 0,0 counts as no location; a test at 0.0001, 0 still gets a marker.
        return test.getLatitude() != 0 || test.getLongitude() != 0;
    }
}
