/*
 * Starts the SDK core: an initializer that, given the application context, registers an
 * activity-lifecycle listener and initializes MainActivityExecutor, returning an empty token type
 * that only marks that the step ran. It also declares six other initializers as its dependencies.
 * The lifecycle listener waits for the first creation of the activity whose class name is stored
 * under Config.MAIN_ACTIVITY. It then unregisters itself and posts a sticky
 * MainActivityEnteredEvent on the default EventBus.
 */
package com.talrator.mysdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrator.mysdk.core.antiaddiction.AntiAddictionInitializer;
import com.talrator.mysdk.core.app.MainActivityExecutor;
import com.talrator.mysdk.core.events.MainActivityEnteredEvent;
import com.talrator.mysdk.core.features.FeaturesInitializer;
import com.talrator.mysdk.core.log.LoggerInitializer;
import com.talrator.mysdk.core.plugin.Initializer;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.settings.SettingsInitializer;
import com.talrator.mysdk.core.util.AppCloseInitializer;
import com.talrator.mysdk.core.util.ResourceProviderInitializer;
import com.talrator.mysdk.core.util.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MySDKInitializer implements Initializer<MySDKInitializer.MySDKInitializedToken> {

    @NonNull
    @Override
    public MySDKInitializedToken create(@NonNull Context context) {
        // The cast requires the passed context to be the Application itself; any other Context
        // type throws ClassCastException here.
        Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(new MainActivityOnCreateListener());
        MainActivityExecutor.INSTANCE.init(application);
        return new MySDKInitializedToken();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // A fresh list on each call, listing the six initializers this one depends on.
        List<Class<? extends Initializer<?>>> dependencies = new ArrayList<>();

        dependencies.add(LoggerInitializer.class);
        dependencies.add(SettingsInitializer.class);
        dependencies.add(AppCloseInitializer.class);
        dependencies.add(AntiAddictionInitializer.class);
        dependencies.add(ResourceProviderInitializer.class);
        dependencies.add(FeaturesInitializer.class);
        return dependencies;
    }

    /**
     * Carries no data; it is only the result type returned by create.
     */
    public static class MySDKInitializedToken {
    }

    /**
     * Only onActivityCreated does any work; every other lifecycle callback is an empty body kept
     * to satisfy the interface.
     */
    private static class MainActivityOnCreateListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // check if the current activity is the MainActivity
            String mainActivityClassName = Settings.INSTANCE.getPrefs().getString(Config.MAIN_ACTIVITY.key(), "" + Config.MAIN_ACTIVITY.defValue());
            // The stored name is compared with the full binary class name, so it must include the
            // package. The "" + concatenation turns whatever default object Config supplies into
            // its string form.
            if (activity.getClass().getName().equals(mainActivityClassName)) {
                // unregister listener
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                // notify event with EventBus
                EventBus.getDefault().postSticky(new MainActivityEnteredEvent(activity));
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {}

        @Override
        public void onActivityResumed(@NonNull Activity activity) {}

        @Override
        public void onActivityPaused(@NonNull Activity activity) {}

        @Override
        public void onActivityStopped(@NonNull Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {}
    }

}
