package com.qq.e.comm.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;

/**
 * The GDT stand-in's own base of its ads (the stand-in's helper, not a part of the GDT ad SDK):
 * an ad loads (on the main thread, once the SDK is started and the position id is given) and
 * shows as a plain placeholder, a coloured panel with its name and a close button.
 */
public abstract class PlaceholderAd {

    private static final int ERROR_NOT_STARTED = 4001;
    private static final int ERROR_NO_POSITION = 4002;
    protected static final int ERROR_NOT_LOADED = 4003;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private boolean loaded;
    protected Dialog dialog;

    protected PlaceholderAd(String posId) {
        this.posId = posId;
    }

    protected abstract void onLoaded();

    protected abstract void onFailed(int code, String message);

    protected abstract void onClosed();

    protected void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!GDTAdSdk.isInitialized()) {
                    onFailed(ERROR_NOT_STARTED, "The ad SDK is not started");
                } else if (posId == null || posId.isEmpty()) {
                    onFailed(ERROR_NO_POSITION, "No ad position id");
                } else {
                    loaded = true;
                    onLoaded();
                }
            }
        });
    }

    public boolean isValid() {
        return loaded;
    }

    /**
     * Shows the placeholder in the activity; false when no ad is loaded.
     */
    protected boolean showPlaceholder(Activity activity, String name, int color) {
        if (!loaded || activity == null) {
            return false;
        }
        loaded = false;
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(panel(activity, name, color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClosed();
            }
        }));
        dialog.show();
        return true;
    }

    protected static View panel(Activity activity, String name, int color, View.OnClickListener close) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundColor(color);
        panel.setMinimumHeight(600);
        TextView label = new TextView(activity);
        label.setText(name);
        label.setTextColor(Color.WHITE);
        label.setTextSize(24);
        panel.addView(label);
        if (close != null) {
            Button button = new Button(activity);
            button.setText("Close");
            button.setOnClickListener(close);
            panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return panel;
    }
}
