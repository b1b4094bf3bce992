/*
 * Stand-in for play-services maps' SupportMapFragment (obfuscated name f), a plain stand-in for a
 * renderer: its view is an empty FrameLayout and its map (c_2) only keeps what is set on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.b.q;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that shows one map and hands it to callbacks on the main thread.
 */
public class f extends q {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 map;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view shows a new map, as a new map view does.
        map = null;
        return new FrameLayout(inflater.getContext());
    }

    /**
     * getMapAsync: the callback gets this fragment's map from the main looper, never from within
     * this call.
     */
    public void a(final e callback) {
        // The library requires getMapAsync to be called on the main thread and throws otherwise;
        // this stub accepts a call from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(getMap());
            }
        });
    }

    /**
     * The map of this fragment (created on first use), so what was set on it can be read back.
     */
    public c_2 getMap() {
        if (map == null) {
            map = new c_2();
        }
        return map;
    }
}
