package com.talrator.mysdk.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrator.mysdk.core.advertising.AdvertisingManager;
import com.talrator.mysdk.core.app.ActivityLifecycleAdapter;
import com.talrator.mysdk.core.plugin.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Watches the application's activities; when the last one is destroyed, and not for a
 * configuration change, the app is closing and the ads are released.
 */
public class AppCloseInitializer implements Initializer<AppCloseInitializer.AppCloseToken> {

    public static class AppCloseToken {
    }

    @NonNull
    @Override
    public AppCloseToken create(@NonNull Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            private int alive = 0;

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                alive++;
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                alive--;
                // A screen rotation destroys the activity before its new one is created.
                if (alive == 0 && !activity.isChangingConfigurations()) {
                    AdvertisingManager.INSTANCE.deinitialize();
                }
            }
        });
        return new AppCloseToken();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
