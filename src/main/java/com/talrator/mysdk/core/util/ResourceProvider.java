package com.talrator.mysdk.core.util;

import android.content.Context;

/**
 * Gives the SDK's resources to classes that hold no Context.
 */
public enum ResourceProvider {
    INSTANCE;

    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
