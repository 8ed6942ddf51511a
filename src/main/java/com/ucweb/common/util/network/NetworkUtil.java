/*
 * Reports the kind of the active network as a short string, reaching ConnectivityManager through
 * the Context that ContextHolder holds; a null at any step of that chain gives "none".
 */
package com.ucweb.common.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ucweb.common.util.ContextHolder;

/**
 * The kind of the active network, for the stats.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** "wifi", "mobile", "other" or "none". */
    public static String getNetworkType() {
        // Null until ContextHolder.init has run; the null checks below then fall through to "none"
        // instead of throwing.
        Context context = ContextHolder.getContext();
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than wifi and mobile, such as ethernet, maps to "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
