/*
 * Keeps the last verified ID number and name in a private SharedPreferences file and exposes them
 * as an immutable snapshot. The Context constructor loads the snapshot. update and clear write to
 * the preferences and return a new snapshot that shares the same preferences, leaving the receiver
 * unchanged, so callers must keep the returned instance.
 */
package com.talrator.mysdk.core.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrator.mysdk.core.log.Logger;

public class VerificationStorageManager {

    private static final String SHARED_PREF_NAME = "verification.talrator";
    private static final String RID_TAG = "rid";
    private static final String NAME_TAG = "name";
    private static final String VERIFIED_TAG = "is_verified";
    private static final Logger logger = Logger.getLogger(VerificationStorageManager.class);

    private final SharedPreferences prefs;

    private final String rid;
    private final String name;
    private final boolean verified;

    public VerificationStorageManager(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        rid = prefs.getString(RID_TAG, null);
        name = prefs.getString(NAME_TAG, null);
        // The stored flag is taken as it is, without checking that rid and name exist.
        verified = prefs.getBoolean(VERIFIED_TAG, false);
    }

    /**
     * Here verified is derived from both values being non-null, not read back from storage, so
     * update with a null rid stores true but returns an unverified snapshot.
     */
    private VerificationStorageManager(VerificationStorageManager prevVerification, String rid, String name) {
        prefs = prevVerification.prefs;
        this.rid = rid;
        this.name = name;
        verified = rid != null && name != null;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        logger.i("MySDK_Login", "VerificationStorageManager returning name");

        return name;
    }

    public VerificationStorageManager update(String rid, String name) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(RID_TAG, rid)
                .putString(NAME_TAG, name)
                .putBoolean(VERIFIED_TAG, true)
                .apply();
        return new VerificationStorageManager(this, rid, name);
    }

    public VerificationStorageManager clear() {
        // This removes every key in this preferences file, not only the three tags.
        prefs.edit().clear().apply();
        return new VerificationStorageManager(this, null, null);
    }

    @Override
    public String toString() {
        return "VerificationStorageManager{" +
                "rid='" + rid + '\'' +
                ", name='" + name + '\'' +
                ", verified=" + verified +
                '}';
    }
}
