package com.talrator.mysdk.core.login;

/**
 * Checks that a resident identity number belongs to the named person.
 */
public interface RidVerifier {
    void verify(String rin, String name, RidVerificationCallback callback);
}
