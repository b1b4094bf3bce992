/*
 * Stand-in for play-services maps' GoogleMap (obfuscated name c_2), a plain stand-in for a renderer:
 * it draws nothing and keeps the markers, camera, traffic, gesture, toolbar and style settings so
 * they can be read back.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state of one map.
 */
public class c_2 {

    private final List<Marker> markers = new ArrayList<>();
    private double cameraLatitude;
    private double cameraLongitude;
    private float cameraZoom;
    private boolean trafficEnabled;
    private boolean gesturesEnabled = true;
    private boolean toolbarEnabled = true;
    private com.google.android.gms.maps.model.e mapStyle;

    public Marker addMarker(double latitude, double longitude, String title) {
        Marker marker = new Marker(latitude, longitude, title);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        // The library has no such method; a real marker removes itself through Marker.remove().
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(double latitude, double longitude, float zoom) {
        cameraLatitude = latitude;
        cameraLongitude = longitude;
        cameraZoom = zoom;
    }

    public double getCameraLatitude() {
        return cameraLatitude;
    }

    public double getCameraLongitude() {
        return cameraLongitude;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * In the library, gestures and the map toolbar are switched through UiSettings, not on the map
     * itself.
     */
    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean isGesturesEnabled() {
        return gesturesEnabled;
    }

    public void setToolbarEnabled(boolean enabled) {
        toolbarEnabled = enabled;
    }

    public boolean isToolbarEnabled() {
        return toolbarEnabled;
    }

    /**
     * The style is only stored and never parsed. The library's setMapStyle returns whether the
     * style was parsed, while this returns nothing.
     */
    public void setMapStyle(com.google.android.gms.maps.model.e style) {
        mapStyle = style;
    }

    public com.google.android.gms.maps.model.e getMapStyle() {
        return mapStyle;
    }

    /**
     * A marker at a position, with a title.
     */
    public static class Marker {

        private final double latitude;
        private final double longitude;
        private final String title;

        Marker(double latitude, double longitude, String title) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.title = title;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getTitle() {
            return title;
        }
    }
}
