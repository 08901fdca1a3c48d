/*
 * Tracks the current activity through lifecycle callbacks registered on the application. init
 * registers them once per application, and each resume sets the activity and drains
 * ForegroundActivityExecutor's queue. Destroying the tracked activity clears it.
 */
package com.talrator.mysdk.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Knows the activity in front: the one last resumed, until it is destroyed.
 */
public enum ForegroundActivityHolder {
    INSTANCE;

    private Activity activity;
    private Application application;

    public void init(Application application) {
        // Repeat calls with the same application return here, so the callbacks are not registered
        // twice and do not run twice per event.
        if (this.application == application) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(@NonNull Activity created, @Nullable Bundle savedInstanceState) {
                // Fills only an empty slot, so an activity is known between its creation and its
                // first resume without displacing one already tracked.
                if (activity == null) {
                    activity = created;
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity resumed) {
                activity = resumed;
                ForegroundActivityExecutor.INSTANCE.onActivityInFront(resumed);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity destroyed) {
                // Another activity's destruction leaves the tracked one in place.
                if (activity == destroyed) {
                    activity = null;
                }
            }
        });
    }

    @Nullable
    public Activity getActivity() {
        return activity;
    }
}
