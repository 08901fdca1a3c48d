package com.talrator.mysdk.api.login;

/**
 * Hears the outcome of each login.
 */
public interface LoginStateListener {
    void onLoginStateChanged(LoginState loginState);
}
