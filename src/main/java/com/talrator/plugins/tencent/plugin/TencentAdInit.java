/*
 * Initializes the GDT ad manager at most once per process through an enum singleton, using the app
 * id read under the key "ads_app_id".
 */
package com.talrator.plugins.tencent.plugin;

import android.content.Context;
import android.util.Log;

import com.talrator.mysdk.core.util.MetaDataReader;
import com.qq.e.comm.managers.GDTADManager;

/**
 * Handles the GDTADManager initialization.
 */
public enum TencentAdInit {
    INSTANCE;

    private boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(Context context) {
        String appId = getAppID(context);
        // A missing id leaves the flag false, so a later call can still initialize.
        if (appId == null) {
            Log.e("MySDK_Services", "App id is null");
            return;
        }

        // After the first successful call, later calls do nothing, even if given a different
        // context.
        if (!initialized) {
            // Initialize SDK
            GDTADManager.getInstance().initWith(context, appId);
            initialized = true;
        }
    }

    private String getAppID(Context context) {
        return MetaDataReader.getString(context, "ads_app_id");
    }
}
