/*
 * Drives the SDK the way a game's start does, for the anti-addiction tests. startSdk writes the
 * mode and local player id into the SDK's preferences before starting, sets up
 * NoMainActivitySetActivity, records every login state in states and blocks until the session has
 * opened. login and waitForState then read states by count, loginUntilDialog waits for a showing
 * dialog of a given type, and fill types a name and id into the latest dialog and presses
 * validate. startSdk must run first, because the listener that fills states is registered only
 * there.
 */
package com.talrator.mysdk.core.antiaddiction;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.activity.NoMainActivitySetActivity;
import com.talrator.mysdk.core.login.LoginManager;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.SessionInitManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: starts the SDK with an anti-addiction mode, opens a session and logs a player in,
 * as the splash does; fills the identification dialogs as a player would.
 */
abstract class AntiAddictionRun {

    /**
     * Identity numbers for the cases their names give; BAD_CHECK_DIGIT_ID differs from ADULT_ID
     * only in its last digit.
     */
    static final String ADULT_ID = "110101199001010015";
    static final String MINOR_ID = "110101201406010013";
    static final String CHILD_ID = "110101202201010014";
    static final String BAD_CHECK_DIGIT_ID = "110101199001010016";

    /**
     * Every login state the listener reports, in order; login and waitForState index into it by
     * count, and nothing here clears it.
     */
    final List<LoginState> states = new ArrayList<>();

    void startSdk(int mode, String playerId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the mode and player id are stored before the SDK is
        // started below.
        app.getSharedPreferences("mysdk_prefs", Context.MODE_PRIVATE).edit()
                .putInt(Config.ANTI_ADDICTION_MODE.key(), mode)
                .putString(Config.LOCAL_PLAYER_ID.key(), playerId)
                .commit();
        StandIn.startSdk();
        Robolectric.buildActivity(NoMainActivitySetActivity.class).setup();
        LoginManager.INSTANCE.registerLoginStateListener(new LoginStateListener() {
            @Override
            public void onLoginStateChanged(LoginState loginState) {
                states.add(loginState);
            }
        });
        // A one-element array lets the anonymous listener set a flag the lambda reads; onFailure
        // leaves it false, so a failed session never ends this wait.
        final boolean[] started = {false};
        SessionInitManager.INSTANCE.registerSessionInitListener(new SessionInitManager.SessionInitListener() {
            @Override
            public void onSessionInit() {
                started[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        SessionInitManager.INSTANCE.initializeSession(app);
        StandIn.waitFor(() -> started[0]);
    }

    LoginState login() throws Exception {
        // Counting before doLogin makes the wait end only on a state reported after this call;
        // with 2 states recorded it waits for a third and returns it.
        final int before = states.size();
        LoginManager.INSTANCE.doLogin();
        StandIn.waitFor(() -> states.size() > before);
        return states.get(states.size() - 1);
    }

    void loginUntilDialog(final Class<? extends Dialog> type) throws Exception {
        LoginManager.INSTANCE.doLogin();
        // Both checks are needed: the latest dialog may be of another type, or one already
        // dismissed.
        StandIn.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
    }

    static Dialog fill(String name, String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextID)).setText(id);
        dialog.findViewById(R.id.btn_validate).performClick();
        return dialog;
    }

    /**
     * count is 1-based: waitForState(3) waits until at least three states exist and returns the
     * third, whatever came after it.
     */
    LoginState waitForState(final int count) throws Exception {
        StandIn.waitFor(() -> states.size() >= count);
        return states.get(count - 1);
    }

    static String latestAlertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet.
        return alert == null ? null : shadowOf(alert).getTitle().toString();
    }
}
