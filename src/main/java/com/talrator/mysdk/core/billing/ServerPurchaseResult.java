/*
 * Bundles the outcome of a server-side payment verification. It holds the PayInfo and Verification
 * given to the builder constructor, a status code, and optional errorMsg, playerID,
 * talraTorPlayerID and iapId set through chained with-methods. Fields cannot change once built.
 */
package com.talrator.mysdk.core.billing;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.security.Verification;

/**
 * Contains a {@link Verification} and {@link PayInfo} objects that come as a result of a
 * server-side payment verification attempt
 */
public class ServerPurchaseResult {
    /**
     * errorMsg, playerID, talraTorPlayerID and iapId are null unless set on the builder.
     */
    private final PayInfo payInfo;
    private final String errorMsg;
    private final String playerID;
    private final String talraTorPlayerID;
    private final String iapId;
    private final Verification verification;
    private final int statusCode;


    private ServerPurchaseResult(Builder builder) {
        this.payInfo = builder.payInfo;
        this.errorMsg = builder.errorMsg;
        this.verification = builder.verification;
        this.statusCode = builder.statusCode;
        this.playerID = builder.playerID;
        this.talraTorPlayerID = builder.talraTorPlayerID;
        this.iapId = builder.iapId;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Verification getVerification() {
        return verification;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getTalraTorPlayerID() {
        return talraTorPlayerID;
    }

    public String getIapId() {
        return iapId;
    }

    @NonNull
    @Override
    public String toString() {
        // Log output uses the label PaymentResultNotification rather than the class name, and
        // quotes the numeric status, as in statusCode='200'.
        return "PaymentResultNotification{" +
                "payInfo=" + payInfo +
                ", errorMsg='" + errorMsg + '\'' +
                ", verification=" + verification +
                ", statusCode='" + statusCode + '\'' +
                ", playerID='" + playerID + '\'' +
                ", talraTorPlayerID='" + talraTorPlayerID + '\'' +
                ", iapId='" + iapId + '\'' +
                '}';
    }

    public static class Builder {
        private final PayInfo payInfo;
        private final Verification verification;
        private String errorMsg;
        /**
         * statusCode keeps the int default 0 when withStatus is not called, which a caller cannot
         * tell apart from an explicit withStatus(0).
         */
        private int statusCode;
        private String playerID;
        private String talraTorPlayerID;
        private String iapId;

        /**
         * Both required values are stored as given, with no null check.
         */
        public Builder(PayInfo payInfo, Verification verification) {
            this.payInfo = payInfo;
            this.verification = verification;
        }

        /**
         * Each with-method overwrites its field and returns the same builder, so repeated calls
         * keep the last value.
         */
        public Builder withError(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder withStatus(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder withPlayerID(String playerID) {
            this.playerID = playerID;
            return this;
        }

        public Builder withTalraTorPlayerID(String talraTorPlayerID) {
            this.talraTorPlayerID = talraTorPlayerID;
            return this;
        }

        public Builder withIapId(String iapId) {
            this.iapId = iapId;
            return this;
        }

        /**
         * Copies the builder's current field values; later setter calls on the same builder do not
         * change a result already built, but can be used to build another.
         */
        public ServerPurchaseResult build() {
            return new ServerPurchaseResult(this);
        }
    }
}
