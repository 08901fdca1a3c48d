/*
 * Holds the result of a login: player id, auth token, user data, vendor payload and vendor name.
 * Instances are made only through the nested Builder and cannot change afterwards, and any field
 * the builder never set stays null.
 */
package com.talrator.mysdk.core.login;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Object to store the result of the login operation.
 */
public class LoginData {
    @Nullable
    private final String playerId;
    @Nullable
    private final String authToken;
    @Nullable
    private final UserData userData;
    /**
     * These two fields are not marked nullable, but they are null whenever the builder left them
     * unset, as with an empty Builder().build().
     */
    private final JSONObject vendorPayloadJson;
    private final String vendorName;

    private LoginData(Builder builder) {
        this.playerId = builder.playerId;
        this.authToken = builder.authToken;
        this.userData = builder.userData;
        // The payload is stored by reference, not copied, so later changes to the caller's
        // JSONObject show up here.
        this.vendorPayloadJson = builder.vendorPayloadJson;
        this.vendorName = builder.vendorName;
    }

    @Nullable
    public String getPlayerId() {
        return playerId;
    }

    @Nullable
    public String getAuthToken() {
        return authToken;
    }

    @Nullable
    public UserData getUserData() {
        return userData;
    }

    public JSONObject getVendorPayloadJson() {
        return vendorPayloadJson;
    }

    public String getVendorName() {
        return vendorName;
    }

    @Override
    public String toString() {
        // Null fields print as null, inside quotes for the string fields.
        return "LoginData{" +
                "playerId='" + playerId + '\'' +
                ", authToken='" + authToken + '\'' +
                ", userData=" + userData +
                ", vendorPayloadJson=" + vendorPayloadJson +
                ", vendorName='" + vendorName +
                '\'' +
                '}';
    }

    /**
     * Builder for {@link LoginData}
     */
    public static class Builder {
        private String playerId;
        private String authToken;
        private UserData userData;
        private JSONObject vendorPayloadJson;
        private String vendorName;

        /**
         * Each setter overwrites any earlier value and returns this builder, so calls can be
         * chained.
         */
        public Builder withPlayerId(String playerId) {
            this.playerId = playerId;
            return this;
        }

        public Builder withAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder withUserData(UserData userData) {
            this.userData = userData;
            return this;
        }

        public Builder withVendorPayloadJson(JSONObject vendorPayloadJson) {
            this.vendorPayloadJson = vendorPayloadJson;
            return this;
        }

        public Builder withVendorName(String vendorName) {
            this.vendorName = vendorName;
            return this;
        }

        /**
         * Each call makes a new LoginData from the current values, so the builder can be reused
         * without affecting instances already built.
         */
        public LoginData build() {
            return new LoginData(this);
        }
    }
}
