package com.talrator.mysdk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.app.ActivityLifecycleAdapter;
import com.talrator.mysdk.core.features.privacypolicy.PrivacyPolicyDialog;
import com.talrator.mysdk.core.login.LoginManager;
import com.talrator.mysdk.core.plugin.InitializationProvider;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.SessionInitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A game's first start, with Robolectric as the host: Android starts the SDK from the manifest
 * and launches the launcher activity; the player accepts the privacy policy. It prints each
 * screen and dialog it passes (the README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    private final List<LoginState> states = new ArrayList<>();

    private static void print(String line) {
        System.out.println("[game start] " + line);
    }

    @Test
    public void aFirstStartAcceptsThePolicyLogsInAndOpensTheMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mysdk_prefs", Context.MODE_PRIVATE).edit()
                .putLong(Config.SPLASH_DISPLAY_TIME_MS.key(), 10000L).commit();
        app.registerActivityLifecycleCallbacks(new ScreenPrinter());

        // Android: the application starts, the initialization provider is created, the launcher
        // activity is launched.
        Robolectric.setupContentProvider(InitializationProvider.class);
        print("SDK started");
        LoginManager.INSTANCE.registerLoginStateListener(new LoginStateListener() {
            @Override
            public void onLoginStateChanged(LoginState loginState) {
                states.add(loginState);
            }
        });
        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();

        // The player reads the policy and accepts it.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        print("dialog: privacy policy");
        ShadowDialog.getLatestDialog().findViewById(R.id.my_pp_dialog_button_ok).performClick();

        StandIn.waitFor(() -> SessionInitManager.INSTANCE.getSessionId() != null);
        print("session: " + SessionInitManager.INSTANCE.getSessionId());
        StandIn.waitFor(() -> !states.isEmpty());
        print("login: " + states.get(0) + ", player " + LoginManager.INSTANCE.getLoginInfo().getPlayerID());
        assertEquals(LoginState.LOGGED_IN, states.get(0));

        // The splash stays for its minimum display time, then opens the main activity.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(NoMainActivitySetActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(NoMainActivitySetActivity.class, next).setup();
    }

    private static class ScreenPrinter extends ActivityLifecycleAdapter {
        @Override
        public void onActivityResumed(Activity activity) {
            print("screen: " + activity.getClass().getSimpleName());
        }
    }
}
