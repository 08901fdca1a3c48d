/*
 * Process-wide holder for crash handling: init installs a CustomUncaughtExceptionHandler as the
 * default handler, chained to whatever handler was set before. The report URL stored here is read
 * by that handler only when a crash happens, so it can be set before or after init.
 */
package com.talrator.mysdk.core.crash;

import android.app.Application;

import androidx.annotation.Nullable;

import com.talrator.mysdk.core.log.Logger;

public enum CrashManager {
    INSTANCE;

    private static final Logger logger = Logger.getLogger(CrashManager.class);

    private boolean initialized = false;
    private String crashReportUrl;

    public void init(Application application) {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        CustomUncaughtExceptionHandler.Builder builder = new CustomUncaughtExceptionHandler.Builder(application);

        // Without an earlier handler the builder keeps its no-op handler.
        if (defaultHandler != null) {
            builder.passTo(defaultHandler);
        }

        Thread.UncaughtExceptionHandler customUncaughtExceptionHandler = builder.build();

        Thread.setDefaultUncaughtExceptionHandler(customUncaughtExceptionHandler);

        logger.i("MySDK_Common", "Crash Manager initialized");

        initialized = true;
    }

    public void setCrashReportUrl(String crashReportUrl) {
        this.crashReportUrl = crashReportUrl;
    }

    @Nullable
    public String getCrashReportUrl() {
        return crashReportUrl;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
