package com.talrator.mysdk.core.security;

import org.json.JSONObject;

/**
 * Turns data into a Verification the game's server can check.
 */
public interface Verifier {
    void verify(JSONObject data, VerificationCallback callback);
}
