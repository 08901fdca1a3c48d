/*
 * Holds one immutable goods-confirmation request: the app ID, vendor name and receipt ID fixed by
 * the builder constructor, plus extra data and vendor parameters that default to empty JSON
 * objects. GoodsConfirmHandler builds it from settings and caller input, logs it through toString
 * and passes it to the billing service.
 */
package com.talrator.mysdk.core.billing;

import com.talrator.mysdk.api.billing.GoodsConfirmResult;
import com.talrator.mysdk.api.billing.GoodsConfirmResultCallback;

import org.json.JSONObject;

/**
 * This class implements a Goods Confirm request.
 */
public class GoodsConfirmRequest {
    private final String appId;
    private final String vendor;
    private final String receiptId;
    private final JSONObject extraData;
    private final JSONObject vendorParams;
    /**
     * Taken from the builder, whose default implementation ignores both success and failure.
     */
    private final GoodsConfirmResultCallback callback;

    private GoodsConfirmRequest(Builder builder) {
        this.appId = builder.appId;
        this.vendor = builder.vendor;
        this.receiptId = builder.receiptId;
        this.extraData = builder.extraData;
        this.vendorParams = builder.vendorParams;
        this.callback = builder.callback;
    }

    public String getAppId() {
        return appId;
    }

    public String getVendor() {
        return vendor;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public JSONObject getVendorParams() {
        return vendorParams;
    }

    public GoodsConfirmResultCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // Leaves out the callback, so log lines show only the request data.
        return "GoodsConfirmRequest{" +
                "appId='" + appId + '\'' +
                ", vendor='" + vendor + '\'' +
                ", receiptId='" + receiptId + '\'' +
                ", extraData=" + extraData +
                ", vendorParams=" + vendorParams +
                '}';
    }

    public static class Builder {
        private final String appId;
        private final String vendor;
        private final String receiptId;
        /**
         * Empty objects are used until withExtraData or withVendorParams is called; passing null
         * to either replaces the default with null.
         */
        private JSONObject extraData = new JSONObject();
        private JSONObject vendorParams = new JSONObject();
        /**
         * No-op default, so getCallback never returns null.
         */
        private GoodsConfirmResultCallback callback = new GoodsConfirmResultCallback() {
            @Override
            public void onSuccess(GoodsConfirmResult result) {
                // nothing to do here
            }

            @Override
            public void onFailure(int status, String message) {
                // nothing to do here
            }
        };

        public Builder(String appId, String vendor, String receiptId) {
            this.appId = appId;
            this.vendor = vendor;
            this.receiptId = receiptId;
        }

        public Builder withExtraData(JSONObject extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder withVendorParams(JSONObject vendorParams) {
            this.vendorParams = vendorParams;
            return this;
        }


        /**
         * Fields are copied by reference, so later changes to the JSON objects passed in also show
         * in the built request.
         */
        public GoodsConfirmRequest build() {
            return new GoodsConfirmRequest(this);
        }
    }
}
