/*
 * Extends InitialPayInfo with a vendor payload, a result object and an order ID, created from an
 * InitialPayInfo through its builder. Biller.doBilling takes it as input.
 */
package com.talrator.mysdk.core.billing;

import org.json.JSONObject;

public class PreparedPayInfo extends InitialPayInfo {
    /**
     * Both JSON values come straight from the builder arguments without copying, and are null if
     * null was passed.
     */
    private final JSONObject vendorPayload;
    private final JSONObject result;

    public PreparedPayInfo(Builder builder) {
        super(builder);
        this.vendorPayload = builder.vendorPayload;
        this.result = builder.result;
    }

    public JSONObject getVendorPayload() {
        return vendorPayload;
    }

    public JSONObject getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "PreparedPayInfo{" +
                "vendorPayload=" + vendorPayload +
                ", result=" + result +
                "} " + super.toString();
    }

    public static class Builder extends InitialPayInfo.Builder {
        private final JSONObject vendorPayload;
        private final JSONObject result;

        public Builder(InitialPayInfo initialPayInfo,
                       String orderID,
                       JSONObject vendorPayload,
                       JSONObject result) {
            super(initialPayInfo);
            // Runs after the copy constructor, so the given order ID overrides any value the copy
            // brought over.
            withOrderID(orderID);
            this.vendorPayload = vendorPayload;
            this.result = result;
        }

        @Override
        public PreparedPayInfo build() {
            return new PreparedPayInfo(this);
        }
    }
}
