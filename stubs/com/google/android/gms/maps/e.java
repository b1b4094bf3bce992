/*
 * Stand-in for play-services maps' OnMapReadyCallback (obfuscated name e).
 */
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready.
 */
public interface e {

    /**
     * onMapReady.
     */
    void a(c_2 map);
}
