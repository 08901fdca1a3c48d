package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the GDT ad SDK's older entry point (an ad service, not rebuilt here): the same
 * start as {@link GDTAdSdk#init}.
 */
public final class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        GDTAdSdk.init(context, appId);
        return GDTAdSdk.isInitialized();
    }
}
