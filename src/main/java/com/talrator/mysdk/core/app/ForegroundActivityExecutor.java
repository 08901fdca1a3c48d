/*
 * Queues tasks for the activity in front. executeInActivity hands a task to that activity's UI
 * thread, or stores it when there is no activity or the activity is finishing.
 * ForegroundActivityHolder calls onActivityInFront on each resume, which drains the queue into
 * that activity.
 */
package com.talrator.mysdk.core.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks on the UI thread with the activity in front: now, or as soon as one is resumed.
 */
public enum ForegroundActivityExecutor {
    INSTANCE;

    public interface Task {
        void execute(Activity activity);
    }

    private final List<Task> pending = new ArrayList<>();

    public void executeInActivity(final Task task) {
        final Activity activity = ForegroundActivityHolder.INSTANCE.getActivity();
        if (activity == null || activity.isFinishing()) {
            synchronized (pending) {
                pending.add(task);
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.execute(activity);
            }
        });
    }

    void onActivityInFront(Activity activity) {
        List<Task> tasks;
        synchronized (pending) {
            // Copy and clear under the lock, then run outside it; tasks queued from other threads
            // meanwhile stay in the list for the next resume.
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Task task : tasks) {
            task.execute(activity);
        }
    }
}
