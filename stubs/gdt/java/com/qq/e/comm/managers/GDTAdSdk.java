package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the GDT ad SDK (an ad service, not rebuilt here): only what the Tencent plug-in
 * calls. It remembers the app id; its ads load only after init.
 */
public final class GDTAdSdk {

    private static String appId;

    private GDTAdSdk() {
    }

    public static synchronized void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    public static synchronized boolean isInitialized() {
        return appId != null && !appId.isEmpty();
    }
}
