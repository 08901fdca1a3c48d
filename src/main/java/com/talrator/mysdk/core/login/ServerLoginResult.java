package com.talrator.mysdk.core.login;

import com.talrator.mysdk.api.security.Verification;

import org.json.JSONObject;

/**
 * The server's answer to a login: the TalraTor player id, the vendor's parameters and the signed
 * login data.
 */
public class ServerLoginResult {
    private final String playerId;
    private final JSONObject vendorParams;
    private final Verification verification;

    public ServerLoginResult(String playerId, JSONObject vendorParams, Verification verification) {
        this.playerId = playerId;
        this.vendorParams = vendorParams;
        this.verification = verification;
    }

    public String getPlayerID() {
        return playerId;
    }
}
