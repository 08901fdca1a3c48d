/*
 * Drives session start and login through the singleton managers and records their callbacks, so
 * each test can wait on what has been recorded. The @Before method starts the SDK and registers
 * one login listener, which appends each LoginState to states, and one session listener, which
 * stores "started" or "failed" in session. The tests then call doLogin and initializeSession in a
 * fixed order. Because results arrive asynchronously, they poll with StandIn.waitFor until a
 * callback has landed. A separate test checks that VerifierImpl signs a payload that decodes back
 * to the JSON it was given.
 */
package com.talrator.mysdk.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Base64;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.api.security.Verification;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.security.VerificationCallback;
import com.talrator.mysdk.core.security.VerifierImpl;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.ServerTime;
import com.talrator.mysdk.core.settings.SessionInitManager;
import com.talrator.mysdk.core.settings.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Session start and login as the splash runs them, against the stand-in server and the
 * in-process MQTT backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionAndLoginTest {

    /**
     * Appended in arrival order, so index 0 holds the first login result and index 1 the second;
     * the login test tells the attempts before and after session start apart this way.
     */
    private final List<LoginState> states = new ArrayList<>();
    /**
     * Stays null until a session callback fires, which is what the waits poll for.
     */
    private final AtomicReference<String> session = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        StandIn.startSdk();
        LoginManager.INSTANCE.registerLoginStateListener(new LoginStateListener() {
            @Override
            public void onLoginStateChanged(LoginState loginState) {
                states.add(loginState);
            }
        });
        SessionInitManager.INSTANCE.registerSessionInitListener(new SessionInitManager.SessionInitListener() {
            @Override
            public void onSessionInit() {
                session.set("started");
            }

            @Override
            public void onFailure() {
                session.set("failed");
            }
        });
    }

    @Test
    public void aLoginAfterTheSessionStartReachesLoggedInAndOneBeforeFails() throws Exception {
        // Login before any session exists; the first recorded state must be LOGIN_FAILED.
        LoginManager.INSTANCE.doLogin();
        StandIn.waitFor(() -> !states.isEmpty());
        assertEquals(LoginState.LOGIN_FAILED, states.get(0));

        SessionInitManager.INSTANCE.initializeSession(RuntimeEnvironment.getApplication());
        StandIn.waitFor(() -> session.get() != null);
        assertEquals("started", session.get());
        // After a successful start a session id and the server time are expected to be set; the
        // second doLogin runs only once both are in place.
        assertNotNull(SessionInitManager.INSTANCE.getSessionId());
        assertTrue(ServerTime.isInitialized());

        LoginManager.INSTANCE.doLogin();
        // Waits for two entries rather than a non-empty list, since the failed state from the
        // first attempt is already there.
        StandIn.waitFor(() -> states.size() == 2);
        assertEquals(LoginState.LOGGED_IN, states.get(1));
        // The player id that the login reports must equal the one stored under LOCAL_PLAYER_ID in
        // settings.
        String localPlayerId = Settings.INSTANCE.getPrefs().getString(Config.LOCAL_PLAYER_ID.key(), "");
        assertEquals(localPlayerId, LoginManager.INSTANCE.getLoginInfo().getPlayerID());
    }

    @Test
    public void sessionStartReportsAnErrorStatusAndAMissingServer() throws Exception {
        SharedPreferences prefs = Settings.INSTANCE.getPrefs();
        prefs.edit().putString(Config.APP_ID.key(), "").commit();
        SessionInitManager.INSTANCE.initializeSession(RuntimeEnvironment.getApplication());
        StandIn.waitFor(() -> session.get() != null);
        assertEquals("failed", session.get());

        // Cleared so the next wait cannot be satisfied by the first attempt's "failed".
        session.set(null);
        // The app id is set again, but the init service now points at localhost port 1, where the
        // test expects no server to answer. This second failure therefore covers an unreachable
        // server rather than a bad app id.
        prefs.edit().putString(Config.APP_ID.key(), "mysdk_demo")
                .putString(Config.INIT_SERVICE_URL.key(), "https://localhost:1").commit();
        SessionInitManager.INSTANCE.initializeSession(RuntimeEnvironment.getApplication());
        StandIn.waitFor(() -> session.get() != null);
        assertEquals("failed", session.get());
    }

    @Test
    public void verifierPayloadDecodesToTheGivenJson() throws Exception {
        final AtomicReference<Verification> verification = new AtomicReference<>();
        JSONObject data = new JSONObject().put("receipt_id", "r1").put("amount_fen", 600);
        // The callback only fills the reference. The decode below reads it right after verify
        // returns, so the test relies on onVerified having run by then.
        new VerifierImpl().verify(data, new VerificationCallback() {
            @Override
            public void onVerified(Verification v) {
                verification.set(v);
            }

            @Override
            public void onVerificationFailed(String message) {
            }
        });
        // The payload is Base64 of the UTF-8 JSON text; decoding it must give back receipt_id "r1"
        // and amount_fen 600.
        JSONObject decoded = new JSONObject(new String(Base64.decode(verification.get().getPayload(), Base64.DEFAULT), "UTF-8"));
        assertEquals("r1", decoded.getString("receipt_id"));
        assertEquals(600, decoded.getInt("amount_fen"));
        assertNotNull(verification.get().getKId());
        // The signature is only required to be longer than 20 characters; it is not checked
        // cryptographically here.
        assertTrue(verification.get().getSignature().length() > 20);
    }
}
