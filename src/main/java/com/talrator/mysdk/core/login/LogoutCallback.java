package com.talrator.mysdk.core.login;

/**
 * Hears the result code of a logout.
 */
public interface LogoutCallback {
    void onResponse(int resultCode);
}
