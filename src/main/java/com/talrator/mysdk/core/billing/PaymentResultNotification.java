/*
 * Immutable record of a payment result notification. The PayInfo and Verification are required by
 * the Builder constructor; error, status, player id and IAP id are optional and stay null unless
 * the matching with* call is made. withError and withStatus each set a code and its message
 * together, so calling either again replaces both. Every with* call returns the same builder for
 * chaining. build copies the builder's current values into a new object, so later setter calls do
 * not change notifications already built.
 */
package com.talrator.mysdk.core.billing;

import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.security.Verification;

/**
 * This holds the verified payment result notification
 */
public class PaymentResultNotification {

    private final PayInfo payInfo;
    private final String errorCode;
    private final String errorMsg;
    private final Verification verification;
    private final String statusCode;
    private final String statusMsg;
    private final String cpPlayerId;
    private final String iapId;

    private PaymentResultNotification(Builder builder) {
        this.payInfo = builder.payInfo;
        this.errorCode = builder.errorCode;
        this.errorMsg = builder.errorMsg;
        this.verification = builder.verification;
        this.statusCode = builder.statusCode;
        this.statusMsg = builder.statusMsg;
        this.cpPlayerId = builder.cpPlayerId;
        this.iapId = builder.iapId;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Verification getVerification() {
        return verification;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getCpPlayerId() {
        return cpPlayerId;
    }

    public String getIapId() {
        return iapId;
    }

    @Override
    public String toString() {
        // Every string field is quoted, nulls included, which appear as 'null'. payInfo and
        // verification print through their own toString.
        final StringBuilder sb = new StringBuilder("PaymentResultNotification{");
        sb.append("payInfo=").append(payInfo);
        sb.append(", errorCode='").append(errorCode).append('\'');
        sb.append(", errorMsg='").append(errorMsg).append('\'');
        sb.append(", verification=").append(verification);
        sb.append(", statusCode='").append(statusCode).append('\'');
        sb.append(", statusMsg='").append(statusMsg).append('\'');
        sb.append(", cpPlayerId='").append(cpPlayerId).append('\'');
        sb.append(", iapId='").append(iapId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public static class Builder {
        private final PayInfo payInfo;
        private final Verification verification;
        private String errorCode;
        private String errorMsg;
        private String statusCode;
        private String statusMsg;
        private String cpPlayerId;
        private String iapId;

        /**
         * payInfo and verification are final in the builder, so this constructor is the only place
         * to supply them.
         */
        public Builder(PayInfo payInfo, Verification verification) {
            this.payInfo = payInfo;
            this.verification = verification;
        }

        /**
         * Passing nulls clears a previously set error, since both fields are overwritten.
         */
        public Builder withError(String errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            return this;
        }

        /**
         * Like withError, sets code and message as a pair; a later call overwrites both.
         */
        public Builder withStatus(String statusCode, String statusMsg) {
            this.statusCode = statusCode;
            this.statusMsg = statusMsg;
            return this;
        }

        public Builder withCpPlayerId(String cpPlayerId) {
            this.cpPlayerId = cpPlayerId;
            return this;
        }

        public Builder withIapId(String iapId) {
            this.iapId = iapId;
            return this;
        }

        public PaymentResultNotification build() {
            return new PaymentResultNotification(this);
        }
    }
}
