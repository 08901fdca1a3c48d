/*
 * Shows a one-button alert from the anti-addiction rules in a given activity, the activity in
 * front, or the game's main activity. The last two hand a task to ForegroundActivityExecutor or
 * MainActivityExecutor, which may hold it until a fitting activity exists. That task then calls
 * showInActivity, which builds the dialog on the activity's UI thread.
 */
package com.talrator.mysdk.core.antiaddiction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrator.mysdk.core.app.ForegroundActivityExecutor;
import com.talrator.mysdk.core.app.MainActivityExecutor;

/**
 * The anti-addiction rules' message to the player: a title, a text and one button. It cannot be
 * cancelled; its button closes it and calls the callback, if one is given.
 */
public final class AntiAddictionAlertDialog {

    /**
     * Told after the player pressed the button and the dialog was dismissed.
     */
    public interface ResultCallback {
        void onResult();
    }

    private AntiAddictionAlertDialog() {
    }

    public static void showInActivity(final Activity activity, final String title, final String body,
                                      final String button, final ResultCallback callback) {
        // runOnUiThread runs the builder at once when already on the UI thread and posts it
        // otherwise, so any thread may call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Because it is not cancellable, back or a touch outside cannot close it, so
                // pressing the button is the only way out and the callback is not skipped.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(body)
                        .setCancelable(false)
                        .setPositiveButton(button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A null callback just closes the dialog.
                                if (callback != null) {
                                    callback.onResult();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    public static void showInForegroundActivity(final String title, final String body, final String button,
                                                final ResultCallback callback) {
        // If no usable activity is in front, the task waits until one is resumed, and the dialog
        // then appears in that activity.
        ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
            @Override
            public void execute(Activity activity) {
                showInActivity(activity, title, body, button, callback);
            }
        });
    }

    public static void showInMainActivity(final String title, final String body, final String button,
                                          final ResultCallback callback) {
        // If the main activity does not exist yet, the task waits until it is created.
        MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
            @Override
            public void execute(Activity activity) {
                showInActivity(activity, title, body, button, callback);
            }
        });
    }
}
