/*
 * Reads the update fields of the Settings preferences and answers the callback synchronously,
 * exactly once. It reports a failure code when the check is off or no newer version is flagged,
 * and otherwise an UpdateData built from the stored number, URL, image and size.
 */
package com.talrator.mysdk.core.features.update;

import android.content.SharedPreferences;

import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;

/**
 * Tells whether the server's settings announce a version newer than the game's.
 */
public enum UpdateManager {
    INSTANCE;

    public static final int ERROR_CHECK_DISABLED = 1;
    public static final int ERROR_NO_NEW_VERSION = 2;

    public interface UpdateCheckCallback {
        void onSuccess(UpdateData updateData);

        void onFailure(int errCode, String errMsg);
    }

    public void checkForUpdate(UpdateCheckCallback callback) {
        SharedPreferences prefs = Settings.INSTANCE.getPrefs();
        // The defaults are cast to Boolean and Integer, so those Config entries must hold values
        // of those types.
        if (!prefs.getBoolean(Config.CHECK_FOR_UPDATES.key(), (Boolean) Config.CHECK_FOR_UPDATES.defValue())) {
            callback.onFailure(ERROR_CHECK_DISABLED, "Update check is turned off");
            return;
        }
        int newVersion = prefs.getInt(Config.NEW_VERSION_NUMBER.key(), (Integer) Config.NEW_VERSION_NUMBER.defValue());
        int gameVersion = prefs.getInt(Config.GAME_VERSION_CODE.key(), (Integer) Config.GAME_VERSION_CODE.defValue());
        // Both the availability flag and a strictly higher number are needed: with the new version
        // at 13 and the game at 12 an update is offered, and with both at 12 it is not.
        if (!prefs.getBoolean(Config.NEW_VERSION_AVAILABLE.key(), (Boolean) Config.NEW_VERSION_AVAILABLE.defValue())
                || newVersion <= gameVersion) {
            callback.onFailure(ERROR_NO_NEW_VERSION, "No newer version than " + gameVersion);
            return;
        }
        callback.onSuccess(new UpdateData(newVersion,
                prefs.getString(Config.NEW_VERSION_URL.key(), "" + Config.NEW_VERSION_URL.defValue()),
                prefs.getString(Config.NEW_VERSION_IMAGE.key(), "" + Config.NEW_VERSION_IMAGE.defValue()),
                prefs.getString(Config.NEW_VERSION_SIZE.key(), "" + Config.NEW_VERSION_SIZE.defValue())));
    }
}
