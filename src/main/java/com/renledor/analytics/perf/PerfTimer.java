package com.renledor.analytics.perf;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures named spans of work, from any thread.
 */
public final class PerfTimer {

    private static final PerfTimer INSTANCE = new PerfTimer();

    private final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    public static PerfTimer getInstance() {
        return INSTANCE;
    }

    /**
     * A second start under the same key replaces the earlier time.
     */
    public void start(String key) {
        starts.put(key, SystemClock.elapsedRealtime());
    }

    /** The ms since start(key), 0 if it was not started. */
    public long stop(String key) {
        // remove makes each start good for one stop; a repeated stop returns 0.
        Long start = starts.remove(key);
        // elapsedRealtime keeps counting through deep sleep.
        return start == null ? 0 : SystemClock.elapsedRealtime() - start;
    }
}
