/*
 * Stand-in for the data-collection SDK's measurement runner (obfuscated name i): runs a speed
 * measurement (o) on a worker thread through e.g, builds its result (j) and then calls the
 * completion listener on the main thread.
 */
package com.opensignal.datacollection.measurements;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.opensignal.datacollection.c_2;
import com.opensignal.datacollection.measurements.e.g;
import com.opensignal.datacollection.measurements.e.h;

/**
 * Runs a speed measurement and keeps its result.
 */
public class i {

    private volatile com.opensignal.datacollection.measurements.e.j listener;
    private volatile j result;

    /**
     * Sets the completion listener; it is called on the main thread, after the last progress
     * callback has been handed on, unless the test was stopped with e.g.c().
     */
    public void a(com.opensignal.datacollection.measurements.e.j listener) {
        this.listener = listener;
    }

    /**
     * Starts the measurement on a worker thread.
     */
    public void a(final o measurement) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final g test = new g(measurement.listener);
                test.run();
                long time = measurement.startTime != 0 ? measurement.startTime : System.currentTimeMillis();
                result = buildResult(test.getValues(), time);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        com.opensignal.datacollection.measurements.e.j done = listener;
                        if (done != null && !test.isStopped()) {
                            done.a();
                        }
                    }
                });
            }
        }, "speed-test");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * The finished result, or null while the measurement runs.
     */
    public j a() {
        return result;
    }

    private static j buildResult(h values, long time) {
        int connectionType = -1;
        double latitude = 0;
        double longitude = 0;
        Context context = c_2.getContext();
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
            if (info != null) {
                connectionType = info.getType();
            }
            Location location = lastKnownLocation(context);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        return new j(values.u(), values.k(), values.p(), time, connectionType, latitude, longitude);
    }

    /**
     * The newest last known location of the enabled providers, only with ACCESS_FINE_LOCATION.
     */
    private static Location lastKnownLocation(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locMgr == null) {
            return null;
        }
        Location best = null;
        for (String provider : locMgr.getProviders(true)) {
            Location location = locMgr.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
