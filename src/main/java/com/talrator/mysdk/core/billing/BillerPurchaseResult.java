/*
 * Holds, unchangeable once built, what a biller reports for a billing attempt: the biller name,
 * the PayInfo involved, a ResultCode, an optional message and a vendor payload. The builder fixes
 * the first three in its constructor and lets the other two be set by chained calls before build.
 */
package com.talrator.mysdk.core.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.billing.ResultCode;

import org.json.JSONObject;

public class BillerPurchaseResult {
    private final String biller;
    private final PayInfo payInfo;
    private final ResultCode resultCode;
    @Nullable
    private final String message;
    // Defaults to an empty object when the biller provides no payload
    private final JSONObject vendorPayload;

    private BillerPurchaseResult(Builder builder) {
        biller = builder.biller;
        payInfo = builder.payInfo;
        resultCode = builder.resultCode;
        message = builder.message;
        vendorPayload = builder.vendorPayload;
    }

    public String getBiller() {
        return biller;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public JSONObject getVendorPayload() {
        return vendorPayload;
    }

    @NonNull
    @Override
    public String toString() {
        // Quotes the message, so an unset one prints as message='null'.
        return "BillerPurchaseResult{" +
                "biller='" + biller + '\'' +
                ", payInfo=" + payInfo +
                ", resultCode=" + resultCode +
                ", message='" + message + '\'' +
                ", vendorPayload=" + vendorPayload +
                '}';
    }

    public static class Builder {
        private final String biller;
        private final PayInfo payInfo;
        private final ResultCode resultCode;
        /**
         * Stays null without withMessage, matching the Nullable getter.
         */
        private String message;
        /**
         * Starts as an empty object so getVendorPayload returns one even if setVendorPayload is
         * not called; passing null to that setter replaces it with null.
         */
        private JSONObject vendorPayload = new JSONObject();

        public Builder(String biller, PayInfo payInfo, ResultCode resultCode) {
            this.biller = biller;
            this.payInfo = payInfo;
            this.resultCode = resultCode;
        }

        /**
         * Can be called more than once, and every result built this way shares the same JSONObject
         * payload reference.
         */
        public BillerPurchaseResult build() {
            return new BillerPurchaseResult(this);
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setVendorPayload(JSONObject vendorPayload) {
            this.vendorPayload = vendorPayload;
            return this;
        }
    }
}
