package com.talrator.mysdk.api.login;

/**
 * Where a login ended: the player is logged in, or the login failed at one of its steps.
 */
public enum LoginState {
    LOGGED_IN,
    LOGIN_FAILED
}
