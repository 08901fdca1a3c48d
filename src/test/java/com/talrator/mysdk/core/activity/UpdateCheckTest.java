package com.talrator.mysdk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.app.CustomMsgDialog;
import com.talrator.mysdk.core.plugin.InitializationProvider;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.SessionInitManager;
import com.talrator.mysdk.core.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A newer version announced in the server's settings: the splash shows the update dialog, whose
 * button opens the version's URL, and goes no further.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void anAnnouncedUpdateShowsTheUpdateDialogAndNothingFurther() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mysdk_pp", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_accepted", true).commit();
        Robolectric.setupContentProvider(InitializationProvider.class);
        StandIn.waitFor(() -> Settings.INSTANCE.getPrefs().contains(Config.IS_ACTIVATED.key()));
        // What the server's settings answer stores when it announces version 2.
        Settings.INSTANCE.getPrefs().edit()
                .putBoolean(Config.NEW_VERSION_AVAILABLE.key(), true)
                .putInt(Config.NEW_VERSION_NUMBER.key(), 2)
                .putString(Config.NEW_VERSION_URL.key(), "https://downloads.mysdk.example/game-2.apk")
                .putString(Config.NEW_VERSION_SIZE.key(), "85 MB")
                .commit();

        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        CustomMsgDialog update = (CustomMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version available", update.titleTextView.getText().toString());
        assertEquals("Version 2 (85 MB) is available. Please update the game to go on playing.", update.msgTextView.getText().toString());
        update.confirmBtn.performClick();
        Intent open = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://downloads.mysdk.example/game-2.apk", open.getDataString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(SessionInitManager.INSTANCE.getSessionId());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
