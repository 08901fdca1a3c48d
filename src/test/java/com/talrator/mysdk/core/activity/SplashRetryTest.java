/*
 * Runs a splash start with the policy already accepted, then makes each start step fail once. The
 * session start is refused through an empty app id, and the login finds no active network. Each
 * failure shows a titled message dialog whose confirm button retries. The test repairs the cause
 * before confirming, so the second retry leads on to the launch of the next activity.
 */
package com.talrator.mysdk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.app.CustomMsgDialog;
import com.talrator.mysdk.core.features.privacypolicy.PrivacyPolicyDialog;
import com.talrator.mysdk.core.settings.Config;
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
 * A later start (policy accepted before): no policy dialog; a failed session start and a failed
 * login each offer a retry, and the retries lead on to the main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRetryTest {

    /**
     * Waits until the latest dialog is a message dialog that is showing and has exactly this
     * title; the title tells the two failures apart, since both use the same dialog class.
     */
    private static CustomMsgDialog waitForMessage(final String title) throws Exception {
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomMsgDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((CustomMsgDialog) ShadowDialog.getLatestDialog()).titleTextView.getText().toString()));
        return (CustomMsgDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sessionAndLoginFailuresAreRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the SDK starts so the splash skips the policy dialog, which is checked
        // below.
        app.getSharedPreferences("mysdk_pp", Context.MODE_PRIVATE).edit().putBoolean("privacy_policy_accepted", true).commit();
        StandIn.startSdk();
        // The server refuses a session without an app id; the device has no network for the login.
        Settings.INSTANCE.getPrefs().edit().putString(Config.APP_ID.key(), "").commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be given back before the last retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        CustomMsgDialog networkError = waitForMessage("Network error");
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PrivacyPolicyDialog));

        // The app id is restored before the retry, so the next session start can succeed and the
        // flow moves on to the login, which still fails for lack of network.
        Settings.INSTANCE.getPrefs().edit().putString(Config.APP_ID.key(), "mysdk_demo").commit();
        networkError.confirmBtn.performClick();
        CustomMsgDialog loginFailed = waitForMessage("Login failed");

        shadowOf(connectivity).setActiveNetworkInfo(network);
        loginFailed.confirmBtn.performClick();
        // peek leaves the intent in place for getNextStartedActivity below, which takes it.
        StandIn.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        assertEquals(NoMainActivitySetActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // Runs the main-looper tasks due within the next second before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
