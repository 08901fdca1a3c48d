/*
 * Publishes server settings that announce a newer version, starts the SDK and the splash, and
 * accepts the policy. The splash must then show a message dialog built from the announced number
 * and size. Its button opens the announced URL through an ACTION_VIEW intent. Afterwards no
 * session id is set and no further activity is started.
 */
package com.talrator.mysdk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.app.CustomMsgDialog;
import com.talrator.mysdk.core.features.privacypolicy.PrivacyPolicyDialog;
import com.talrator.mysdk.core.settings.SessionInitManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A newer version announced by the game's server: after the privacy policy the splash shows the
 * update dialog, whose button opens the version's URL, and goes no further.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @After
    public void unpublish() throws Exception {
        // Empty settings are published for the same app id after the test, so later tests in the
        // process do not see the announced update.
        StandIn.publishSettings("mysdk_demo", "{}");
    }

    @Test
    public void anAnnouncedUpdateShowsTheUpdateDialogAndNothingFurther() throws Exception {
        StandIn.publishSettings("mysdk_demo", "{\"new_version_number\": 5, \"new_version_size\": \"85 MB\","
                + " \"new_version_url\": \"https://downloads.mysdk.example/game-5.apk\"}");
        StandIn.startSdk();
        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_pp_dialog_button_ok).performClick();

        // The dialog is read right after the click with no wait, so the update dialog must appear
        // as part of accepting.
        CustomMsgDialog update = (CustomMsgDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version available", update.titleTextView.getText().toString());
        // The message takes the version number 5 and the size text exactly as they are given in
        // the published settings.
        assertEquals("Version 5 (85 MB) is available. Please update the game to go on playing.", update.msgTextView.getText().toString());
        update.confirmBtn.performClick();
        Intent open = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://downloads.mysdk.example/game-5.apk", open.getDataString());

        // Fifteen seconds of main-looper time give any delayed start steps the chance to run; none
        // may set a session or launch an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(SessionInitManager.INSTANCE.getSessionId());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
