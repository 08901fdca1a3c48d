/*
 * Gives InitializationProvider the default EventBus as this step's result. It has no dependencies,
 * so the provider can create it at any point in the start.
 */
package com.talrator.mysdk.core.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.plugin.Initializer;
import com.talrator.mysdk.core.util.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * Gives the EventBus through which the SDK and its plug-ins pass events.
 */
public class MessagerInitializer implements Initializer<EventBus> {

    @NonNull
    @Override
    public EventBus create(@NonNull Context context) {
        return EventBus.getDefault();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
