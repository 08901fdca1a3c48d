/*
 * Carries what Biller.initialize produces: the biller name, the InitialPayInfo it worked on and an
 * optional vendor payload. The builder either starts fresh or copies an existing instance, after
 * which only the vendor payload can be replaced.
 */
package com.talrator.mysdk.core.billing;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class PaymentInitialization {
    // Optional; defaults to an empty object
    private final JSONObject vendorPayload;
    private final InitialPayInfo payInfo;
    private final String billerName;

    private PaymentInitialization(Builder builder) {
        this.vendorPayload = builder.vendorPayload;
        this.payInfo = builder.payInfo;
        this.billerName = builder.billerName;
    }

    public JSONObject getVendorPayload() {
        return vendorPayload;
    }

    public InitialPayInfo getPayInfo() {
        return payInfo;
    }

    public String getBillerName() {
        return billerName;
    }

    @NonNull
    @Override
    public String toString() {
        return "PaymentInitialization{" +
                "vendorPayload=" + vendorPayload +
                ", payInfo=" + payInfo +
                ", billerName='" + billerName + '\'' +
                '}';
    }

    public static class Builder {
        private final InitialPayInfo payInfo;
        private final String billerName;
        private JSONObject vendorPayload = new JSONObject();

        /**
         * Copies all three fields by reference; the source's payload overwrites the empty default
         * from the field initializer.
         */
        public Builder(PaymentInitialization initialization) {
            this.vendorPayload = initialization.vendorPayload;
            this.payInfo = initialization.payInfo;
            this.billerName = initialization.billerName;
        }

        /**
         * Leaves the vendor payload as the empty default unless withVendorPayload follows.
         */
        public Builder(String billerName, InitialPayInfo payInfo) {
            this.billerName = billerName;
            this.payInfo = payInfo;
        }

        /**
         * The only setter; calling it with null makes getVendorPayload return null.
         */
        public Builder withVendorPayload(JSONObject vendorPayload) {
            this.vendorPayload = vendorPayload;
            return this;
        }

        public PaymentInitialization build() {
            return new PaymentInitialization(this);
        }
    }
}
