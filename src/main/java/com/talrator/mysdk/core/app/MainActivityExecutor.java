/*
 * Holds tasks until the activity whose class name matches the main_activity setting is created,
 * then runs them there. init registers lifecycle callbacks once per application: onActivityCreated
 * records the main activity and drains the queue, and onActivityDestroyed forgets it.
 * executeInMainActivity either posts a task to the recorded activity's UI thread or queues it. The
 * pending list's lock also guards mainActivity.
 */
package com.talrator.mysdk.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks on the UI thread with the game's main activity (the main_activity setting): now, or
 * as soon as it is created.
 */
public enum MainActivityExecutor {
    INSTANCE;

    public interface Task {
        void execute(Activity activity);
    }

    private final List<Task> pending = new ArrayList<>();
    private Activity mainActivity;
    private Application application;

    public void init(Application application) {
        if (this.application == application) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // The setting is read on every creation, so a changed value applies to the next
                // activity created; it is matched against the full class name.
                String mainActivityClassName = Settings.INSTANCE.getPrefs().getString(Config.MAIN_ACTIVITY.key(), "" + Config.MAIN_ACTIVITY.defValue());
                if (activity.getClass().getName().equals(mainActivityClassName)) {
                    List<Task> tasks;
                    synchronized (pending) {
                        // Setting mainActivity and draining in one locked step means a concurrent
                        // executeInMainActivity either queues before the drain or sees the
                        // activity, so no task is left behind.
                        mainActivity = activity;
                        tasks = new ArrayList<>(pending);
                        pending.clear();
                    }
                    // These run outside the lock, on the lifecycle callback's thread, before the
                    // activity has started.
                    for (Task task : tasks) {
                        task.execute(activity);
                    }
                }
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                synchronized (pending) {
                    if (activity == mainActivity) {
                        mainActivity = null;
                    }
                }
            }
        });
    }

    public void executeInMainActivity(final Task task) {
        final Activity activity;
        synchronized (pending) {
            activity = mainActivity;
            if (activity == null) {
                pending.add(task);
                return;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.execute(activity);
            }
        });
    }
}
