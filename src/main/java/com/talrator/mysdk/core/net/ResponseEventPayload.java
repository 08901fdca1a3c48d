/*
 * Holds a response event's success flag, receipt id and two JSON objects. The constructor stores
 * the given JSONObject references without copying, so changes made to those objects elsewhere show
 * through the getters.
 */
package com.talrator.mysdk.core.net;

import org.json.JSONObject;

public class ResponseEventPayload {

    private final boolean success;
    private final String receiptId;
    private final JSONObject vendorPayload;
    private final JSONObject result;

    public ResponseEventPayload(
            boolean success,
            String receiptId,
            JSONObject vendorPayload,
            JSONObject result) {

        this.success = success;
        this.receiptId = receiptId;
        this.vendorPayload = vendorPayload;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public JSONObject getVendorPayload() {
        return vendorPayload;
    }

    public JSONObject getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Embeds each JSON object's own string form, and a null object prints as null.
        return "ResponseEventPayload{" +
                "success=" + success +
                ", receiptId='" + receiptId + '\'' +
                ", vendorPayload=" + vendorPayload +
                ", result=" + result +
                '}';
    }

}
