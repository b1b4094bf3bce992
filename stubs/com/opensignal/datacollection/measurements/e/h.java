/*
 * Stand-in for the data-collection SDK's speed-test values (obfuscated name e.h): the live ping,
 * download and upload values of one test, written by the test's worker thread (g) and read by the
 * listeners. A value is -1 when its phase failed.
 */
package com.opensignal.datacollection.measurements.e;

/**
 * The live values of one speed test.
 */
public class h {

    private boolean pingRunning = true;
    private long pingNanos;
    private int pingCount;
    private int ping;

    private boolean downloadDone;
    private long downloadStart;
    private long downloadBytes;
    private long downloadKbps;

    private boolean uploadDone;
    private long uploadStart;
    private long uploadBytes;
    private long uploadKbps;

    /**
     * Ping in ms: the mean of the round trips so far, rounded up (-1 when the ping failed).
     */
    public synchronized int u() {
        return ping;
    }

    /**
     * Whether the ping is still being measured.
     */
    public synchronized boolean f() {
        return pingRunning;
    }

    /**
     * Works out the ping from the round trips so far.
     */
    public synchronized void d() {
        if (pingCount > 0) {
            long mean = pingNanos / pingCount;
            ping = (int) ((mean + 999999) / 1000000);
        }
    }

    /**
     * Whether the download has ended (its speed is final).
     */
    public synchronized boolean g() {
        return downloadDone;
    }

    /**
     * Works out the download speed from the bytes received so far.
     */
    public synchronized void h() {
        if (!downloadDone && downloadStart != 0) {
            downloadKbps = kbps(downloadBytes, System.nanoTime() - downloadStart);
        }
    }

    /**
     * Download speed in kbit/s (-1 when the download failed).
     */
    public synchronized long k() {
        return downloadKbps;
    }

    /**
     * Whether the upload has ended (its speed is final).
     */
    public synchronized boolean i() {
        return uploadDone;
    }

    /**
     * Works out the upload speed from the bytes sent so far.
     */
    public synchronized void j() {
        if (!uploadDone && uploadStart != 0) {
            uploadKbps = kbps(uploadBytes, System.nanoTime() - uploadStart);
        }
    }

    /**
     * Upload speed in kbit/s (-1 when the upload failed).
     */
    public synchronized long p() {
        return uploadKbps;
    }

    synchronized void addPing(long nanos) {
        pingNanos += nanos;
        pingCount++;
    }

    synchronized void endPing(boolean ok) {
        d();
        if (!ok) {
            ping = -1;
        }
        pingRunning = false;
    }

    synchronized void startDownload() {
        downloadStart = System.nanoTime();
    }

    synchronized void addDownloadBytes(long count) {
        downloadBytes += count;
    }

    synchronized void endDownload(boolean ok) {
        h();
        if (!ok) {
            downloadKbps = -1;
        }
        downloadDone = true;
    }

    synchronized void startUpload() {
        uploadStart = System.nanoTime();
    }

    synchronized void addUploadBytes(long count) {
        uploadBytes += count;
    }

    synchronized void endUpload(boolean ok) {
        j();
        if (!ok) {
            uploadKbps = -1;
        }
        uploadDone = true;
    }

    private static long kbps(long bytes, long nanos) {
        // bits per ms is kbit/s: bytes * 8 / (nanos / 1e6)
        return bytes * 8L * 1000000L / Math.max(nanos, 1L);
    }
}
