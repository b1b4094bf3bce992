/*
 * Stand-in for the data-collection SDK's speed test (obfuscated name e.g, nested state enum b_2,
 * static c() to stop a running test). It measures for real over HTTP against the speed-test server
 * named by the system property speedtest.server (see measurements.SpeedTestServer, the stand-in
 * server): the ping from a few round trips, then the download from the bytes read in PHASE_MS and
 * the upload from the bytes the server has taken in POSTs sent for PHASE_MS. Without the property,
 * or with the server not answering, the phases fail.
 */
package com.opensignal.datacollection.measurements.e;

import com.opensignal.datacollection.measurements.SpeedTestServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * One speed test. run() works on the calling thread (measurements.i gives it a worker thread) and
 * reports each state to the listener, in order: NOT_STARTED, PRE_TEST_RUNNING, PING_RUNNING,
 * DL_PREPARING, DL_STARTED, DL_RUNNING (repeated), UL_PREPARING, UL_STARTED, UL_RUNNING (repeated),
 * JUST_COMPLETED. When a phase fails, its states not yet reported (and its running state, or
 * PING_RUNNING for the ping) are reported with d() true, and the test goes on with the next phase.
 */
public class g {

    /**
     * Speed-test states. d() tells whether the phase of the state failed in the current test: the
     * flag is set before the state is reported and cleared only when the next test starts, so it
     * still holds when a listener reads it later on another thread.
     */
    public enum b_2 {
        NOT_STARTED, PRE_TEST_RUNNING, PING_RUNNING, DL_PREPARING, DL_STARTED, DL_RUNNING,
        UL_PREPARING, UL_STARTED, UL_RUNNING, JUST_COMPLETED, ALREADY_COMPLETED;

        private volatile boolean failed;

        /**
         * Whether the phase of this state failed in the current test.
         */
        public boolean d() {
            return failed;
        }
    }

    /** Timed ping round trips (after one untimed round that opens the connection). */
    static final int PING_ROUNDS = 5;
    /** How long the download, and the upload, lasts: as long as a phase on the screen. */
    static final long PHASE_MS = 3000;
    /** Bytes asked for by the download: more than any phase reads. */
    private static final long DOWNLOAD_BYTES = 1L << 40;
    private static final int CHUNK_BYTES = 64 * 1024;
    private static final long REPORT_INTERVAL_MS = 100;
    private static final int TIMEOUT_MS = 3000;

    /** The test that c() stops; guarded by g.class. */
    private static g current;

    private final k listener;
    private final h values = new h();
    /** Guarded by this. */
    private boolean stopped;
    private long lastReport;

    /**
     * @param listener hears the states; may be null
     */
    public g(k listener) {
        this.listener = listener;
    }

    /**
     * Stops the running test, if any: its worker stops without further callbacks.
     */
    public static void c() {
        g test;
        synchronized (g.class) {
            test = current;
            current = null;
        }
        if (test != null) {
            test.stop();
        }
    }

    /**
     * The live values of this test.
     */
    public h getValues() {
        return values;
    }

    /**
     * Whether c() stopped this test.
     */
    public synchronized boolean isStopped() {
        return stopped;
    }

    private synchronized void stop() {
        stopped = true;
    }

    /**
     * Runs the test on the calling thread.
     */
    public void run() {
        synchronized (g.class) {
            current = this;
        }
        for (b_2 state : b_2.values()) {
            state.failed = false;
        }
        report(b_2.NOT_STARTED);
        report(b_2.PRE_TEST_RUNNING);

        String server = System.getProperty(SpeedTestServer.SERVER_PROPERTY);
        ping(server);
        if (!isStopped()) {
            transfer(server, false);
        }
        if (!isStopped()) {
            transfer(server, true);
        }
        report(b_2.JUST_COMPLETED);

        synchronized (g.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    /**
     * Calls the listener unless the test was stopped; holding the lock keeps c() from returning
     * while a callback is under way.
     */
    private synchronized void report(b_2 state) {
        if (!stopped && listener != null) {
            listener.a(values, state);
        }
    }

    private void ping(String server) {
        report(b_2.PING_RUNNING);
        boolean ok = true;
        try {
            if (server == null) {
                throw new IOException("no " + SpeedTestServer.SERVER_PROPERTY);
            }
            fetch(server + "/ping");
            for (int round = 0; round < PING_ROUNDS && !isStopped(); round++) {
                long start = System.nanoTime();
                fetch(server + "/ping");
                values.addPing(System.nanoTime() - start);
            }
        } catch (IOException e) {
            ok = false;
        }
        values.endPing(ok);
        if (!ok) {
            b_2.PING_RUNNING.failed = true;
            report(b_2.PING_RUNNING);
        }
    }

    /**
     * Downloads or uploads for PHASE_MS; reports the phase's preparing, started and running states.
     */
    private void transfer(String server, boolean upload) {
        b_2[] states = upload
                ? new b_2[]{b_2.UL_PREPARING, b_2.UL_STARTED, b_2.UL_RUNNING}
                : new b_2[]{b_2.DL_PREPARING, b_2.DL_STARTED, b_2.DL_RUNNING};
        int reported = 0;
        HttpURLConnection conn = null;
        try {
            if (server == null) {
                throw new IOException("no " + SpeedTestServer.SERVER_PROPERTY);
            }
            if (upload) {
                // One POST after another until PHASE_MS is up: a POST's bytes count once the server
                // has answered with its count, not when they sit in the socket's buffers. A POST that
                // takes less than REPORT_INTERVAL_MS is followed by one twice its size.
                byte[] chunk = new byte[CHUNK_BYTES];
                long size = CHUNK_BYTES;
                long end = 0;
                do {
                    long start = System.nanoTime();
                    conn = open(server + "/upload");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(size);
                    OutputStream out = conn.getOutputStream();
                    if (reported == 0) {
                        report(states[reported++]);
                        values.startUpload();
                        report(states[reported++]);
                        end = System.nanoTime() + PHASE_MS * 1000000L;
                    }
                    for (long left = size; left > 0; left -= CHUNK_BYTES) {
                        out.write(chunk);
                    }
                    out.close();
                    String answer = new String(readAll(conn), "UTF-8").trim();
                    if (isStopped()) {
                        return;
                    }
                    if (Long.parseLong(answer) != size) {
                        throw new IOException("server took " + answer + " bytes");
                    }
                    values.addUploadBytes(size);
                    reported = reportRunning(states, reported);
                    if (System.nanoTime() - start < REPORT_INTERVAL_MS * 1000000L) {
                        size *= 2;
                    }
                } while (System.nanoTime() < end);
                values.endUpload(true);
            } else {
                conn = open(server + "/download?bytes=" + DOWNLOAD_BYTES);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                InputStream in = conn.getInputStream();
                report(states[reported++]);
                values.startDownload();
                report(states[reported++]);
                byte[] buffer = new byte[CHUNK_BYTES];
                long received = 0;
                for (long end = System.nanoTime() + PHASE_MS * 1000000L; System.nanoTime() < end; ) {
                    int count = in.read(buffer);
                    if (isStopped()) {
                        return;
                    }
                    if (count == -1) {
                        throw new IOException("the download ended after " + received + " bytes");
                    }
                    received += count;
                    values.addDownloadBytes(count);
                    reported = reportRunning(states, reported);
                }
                // The rest of the answer is not read: disconnect() below closes the connection.
                values.endDownload(true);
            }
        } catch (IOException | NumberFormatException e) {
            if (upload) {
                values.endUpload(false);
            } else {
                values.endDownload(false);
            }
            for (int s = Math.min(reported, 2); s < states.length; s++) {
                states[s].failed = true;
                report(states[s]);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reports the running state the first time and then at most every REPORT_INTERVAL_MS.
     */
    private int reportRunning(b_2[] states, int reported) {
        long now = System.currentTimeMillis();
        if (reported < 3 || now - lastReport >= REPORT_INTERVAL_MS) {
            lastReport = now;
            report(states[2]);
        }
        return 3;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * One GET whose answer is read in full; the connection stays open for the next round trip.
     */
    private static void fetch(String url) throws IOException {
        readAll(open(url));
    }

    private static byte[] readAll(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        }
        return bytes.toByteArray();
    }
}
