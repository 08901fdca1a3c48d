/*
 * Its create step passes the application context, cast to Application, to
 * ForegroundActivityHolder.init and returns the holder singleton; it lists no dependencies.
 */
package com.talrator.mysdk.core.app;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.plugin.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Starts the ForegroundActivityHolder's watch of the application's activities.
 */
public class ForegroundActivityHolderInitializer implements Initializer<ForegroundActivityHolder> {

    @NonNull
    @Override
    public ForegroundActivityHolder create(@NonNull Context context) {
        // The cast relies on the application context being the app's Application object.
        ForegroundActivityHolder.INSTANCE.init((Application) context.getApplicationContext());
        return ForegroundActivityHolder.INSTANCE;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
