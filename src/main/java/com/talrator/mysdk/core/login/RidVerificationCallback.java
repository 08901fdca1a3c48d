package com.talrator.mysdk.core.login;

/**
 * Hears whether the identity was confirmed, or why it could not be checked.
 */
public interface RidVerificationCallback {
    void onSuccess(boolean valid);

    void onFailure(int code, String message);
}
