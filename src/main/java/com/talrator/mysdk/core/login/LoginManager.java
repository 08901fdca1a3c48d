/*
 * Chains three asynchronous steps, each started from the previous one's success callback:
 * LocalLoginSystem, LoginService verification with the result stored, then AntiAddictionManager's
 * session. Every failure goes through fail, which logs the step name before notifying. Listeners
 * are kept in a list guarded by this enum's lock and are notified on the thread of the last
 * callback.
 */
package com.talrator.mysdk.core.login;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.antiaddiction.AntiAddictionManager;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.LoginService;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs the player in: the login system gives the login data, LoginService has the server verify
 * it, and the anti-addiction session decides whether the player may play. Listeners hear
 * LOGGED_IN, or LOGIN_FAILED when any step fails or refuses.
 */
public enum LoginManager {
    INSTANCE;

    private static final Logger logger = Logger.getLogger(LoginManager.class);

    private final List<LoginStateListener> listeners = new ArrayList<>();
    private final LoginSystem loginSystem = new LocalLoginSystem();
    /**
     * Written by the verification callback before the anti-addiction session answers, so it holds
     * the server result even when that session refuses or fails.
     */
    private ServerLoginResult loginInfo;

    public synchronized void registerLoginStateListener(LoginStateListener listener) {
        // Adding the same listener twice has no effect, so each change reaches it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterLoginStateListener(LoginStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The server's answer to the last successful login, or null before one.
     */
    public ServerLoginResult getLoginInfo() {
        return loginInfo;
    }

    public void doLogin() {
        loginSystem.doLogin(new Callback<LoginData, ErrorResponse>() {
            @Override
            public void onResponse(final LoginData loginData) {
                LoginService.INSTANCE.getOrVerifyToken(loginData, new Callback<ServerLoginResult, ErrorResponse>() {
                    @Override
                    public void onResponse(ServerLoginResult result) {
                        loginInfo = result;
                        AntiAddictionManager.INSTANCE.startAntiAddictionSession(loginData, new Callback<Boolean, ErrorResponse>() {
                            @Override
                            public void onResponse(Boolean mayPlay) {
                                // A refusal is not logged as an error; it is reported as
                                // LOGIN_FAILED like any failure.
                                notifyListeners(mayPlay ? LoginState.LOGGED_IN : LoginState.LOGIN_FAILED);
                            }

                            @Override
                            public void onFailure(ErrorResponse error) {
                                fail("anti-addiction session", error);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorResponse error) {
                        fail("login verification", error);
                    }
                });
            }

            @Override
            public void onFailure(ErrorResponse error) {
                // The first step is named in the log by the login system's getName.
                fail(loginSystem.getName(), error);
            }
        });
    }

    private void fail(String step, ErrorResponse error) {
        logger.e("MySDK_Login", "Login failed at " + step + ": " + error);
        notifyListeners(LoginState.LOGIN_FAILED);
    }

    private void notifyListeners(LoginState state) {
        logger.i("MySDK_Login", "Login state: " + state);
        List<LoginStateListener> targets;
        synchronized (this) {
            // Listeners are copied under the lock and called outside it, so one may register or
            // unregister during its callback without disturbing the loop.
            targets = new ArrayList<>(listeners);
        }
        for (LoginStateListener listener : targets) {
            listener.onLoginStateChanged(state);
        }
    }
}
