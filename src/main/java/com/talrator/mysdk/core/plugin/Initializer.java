package com.talrator.mysdk.core.plugin;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * One step of the SDK's start. {@link InitializationProvider} creates each initializer named in the
 * manifest once, after the initializers it depends on.
 *
 * @param <T> what the step gives back
 */
public interface Initializer<T> {

    @NonNull
    T create(@NonNull Context context);

    @NonNull
    List<Class<? extends Initializer<?>>> dependencies();
}
