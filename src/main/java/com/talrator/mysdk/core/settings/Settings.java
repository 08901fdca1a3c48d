package com.talrator.mysdk.core.settings;

import android.content.SharedPreferences;

/**
 * Holds the SDK's preferences, set up by SettingsInitializer at the start.
 */
public enum Settings {
    INSTANCE;

    private SharedPreferences prefs;

    public void initialize(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }
}
