package com.talrator.mysdk.core.security;

import com.talrator.mysdk.api.security.Verification;

/**
 * Hears the signed form of data, or why it could not be signed.
 */
public interface VerificationCallback {
    void onVerified(Verification verification);

    void onVerificationFailed(String message);
}
