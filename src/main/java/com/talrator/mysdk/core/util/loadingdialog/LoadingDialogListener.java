/*
 * onStart posts the bar's creation to the foreground activity's UI thread and keeps the bar in a
 * holder. onFinish reads that holder, detaches the bar from its parent and clears the holder.
 * onFinish does not post to the UI thread itself, so it runs on whatever thread calls it.
 */
package com.talrator.mysdk.core.util.loadingdialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talrator.mysdk.core.app.ForegroundActivityHolder;

/**
 * Shows an indeterminate progress bar over the foreground activity while a payment or the session
 * start runs. onStart adds the bar and onFinish removes it.
 */
public class LoadingDialogListener implements LoadingDialogInterface {

    /**
     * Starts empty. The runnable in onStart fills it and onFinish empties it, so a second onFinish
     * call does nothing.
     */
    private final ObjectHolder<ProgressBar> progressBarObjectHolder = new ObjectHolder<>(null);

    @Override
    public void onStart() {
        ForegroundActivityHolder.INSTANCE.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The foreground activity is read again inside the runnable, so the bar goes to
                // whichever activity is in front when the runnable runs.
                Activity activity = ForegroundActivityHolder.INSTANCE.getActivity();
                ProgressBar progressBar = new ProgressBar(activity);
                progressBarObjectHolder.setObj(progressBar);
                progressBar.setIndeterminate(true);
                // MATCH_PARENT in both directions spans the content area. addContentView places
                // the bar on top of the existing content.
                activity.addContentView(progressBar, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    @Override
    public void onFinish() {
        if (progressBarObjectHolder.getObj() != null) {
            ProgressBar progressBar = progressBarObjectHolder.getObj();
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            progressBarObjectHolder.setObj(null);
        }
    }

    /**
     * Lets the anonymous runnable store the bar even though the field pointing to the holder is
     * final.
     */
    private static class ObjectHolder<T> {
        private T obj;

        public ObjectHolder(T obj) {
            this.obj = obj;
        }

        public T getObj() {
            return obj;
        }

        public void setObj(T obj) {
            this.obj = obj;
        }

    }
}
