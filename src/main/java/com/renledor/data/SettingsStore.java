package com.renledor.data;

import com.ucweb.common.util.ContextHolder;
import com.ucweb.common.util.prefs.PrefsUtil;

/**
 * The app's own settings, kept across starts.
 */
public final class SettingsStore {

    private static final String PREFS_NAME = "settings";
    private static final SettingsStore INSTANCE = new SettingsStore();

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    public void putBoolean(String key, boolean value) {
        // Stored in the app's own preference file, so keys are not shared with other stores.
        PrefsUtil.putBoolean(ContextHolder.getContext(), PREFS_NAME, key, value);
    }

    /** The value under key; false when none was put. */
    public boolean getBoolean(String key) {
        // Unset keys read as false, so a setting that defaults to on must be stored under a name
        // with the opposite sense.
        return PrefsUtil.getBoolean(ContextHolder.getContext(), PREFS_NAME, key, false);
    }
}
