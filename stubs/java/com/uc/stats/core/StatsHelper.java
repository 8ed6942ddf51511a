package com.uc.stats.core;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the analytics service the app reports its events to: each event is written to the log with its
 * parameters.
 */
public final class StatsHelper {

    private static final String TAG = "StatsHelper";

    private StatsHelper() {
    }

    public static void onEvent(String category, String action) {
        Log.i(TAG, category + "/" + action);
    }

    public static void onEventWithValue(String category, String action, String label, String value) {
        Log.i(TAG, category + "/" + action + " " + label + "=" + value);
    }

    public static void onEventWithParams(String category, String action, HashMap<String, String> params) {
        Log.i(TAG, category + "/" + action + " " + params);
    }
}
