package com.talrator.mysdk.api.security;

import androidx.annotation.NonNull;

/**
 * Signed data the game can check with its server: the id of the signing key, the payload and its
 * signature.
 */
public class Verification {
    private final String kid;
    private final String payload;
    private final String signature;

    public Verification(String kid, String payload, String signature) {
        this.kid = kid;
        this.payload = payload;
        this.signature = signature;
    }

    public String getKId() {
        return kid;
    }

    public String getPayload() {
        return payload;
    }

    public String getSignature() {
        return signature;
    }

    @NonNull
    @Override
    public String toString() {
        return "Verification{kid=" + kid + ", payload=" + payload + ", signature=" + signature + "}";
    }
}
