/*
 * Hooks the anti-addiction feature into the SDK's initializer chain. create passes the context to
 * AntiAddictionManager.INSTANCE.init and returns an empty token. dependencies names the logger,
 * settings and foreground-activity initializers, which matters because the manager's init reads
 * Settings prefs and the modes log and show dialogs in the foreground activity.
 */
package com.talrator.mysdk.core.antiaddiction;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.app.ForegroundActivityHolderInitializer;
import com.talrator.mysdk.core.log.LoggerInitializer;
import com.talrator.mysdk.core.plugin.Initializer;
import com.talrator.mysdk.core.settings.SettingsInitializer;

import java.util.ArrayList;
import java.util.List;

public class AntiAddictionInitializer implements Initializer<AntiAddictionInitializer.AntiAddictionInitializerToken> {

    @NonNull
    @Override
    public AntiAddictionInitializerToken create(@NonNull Context context) {
        AntiAddictionManager.INSTANCE.init(context);

        return new AntiAddictionInitializerToken();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        List<Class<? extends Initializer<?>>> dependencies = new ArrayList<>();
        dependencies.add(LoggerInitializer.class);
        dependencies.add(SettingsInitializer.class);
        dependencies.add(ForegroundActivityHolderInitializer.class);
        return dependencies;
    }

    /**
     * Carries no data; an instance only stands as the result of create.
     */
    public static class AntiAddictionInitializerToken {
    }
}
