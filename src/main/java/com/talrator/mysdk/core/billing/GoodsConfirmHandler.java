/*
 * Sends a goods-confirmation request for a receipt to the billing service, retrying failed
 * attempts a fixed number of times. makeRequest first checks a stored settings flag, then builds a
 * GoodsConfirmRequest with the configured app ID and hands it to a new RequestExecutor, whose
 * retry counter belongs to that one request alone. Successes reach the caller's callback
 * unchanged; of the failures, only the last one does.
 */
package com.talrator.mysdk.core.billing;

import com.talrator.mysdk.api.billing.GoodsConfirmResult;
import com.talrator.mysdk.api.billing.GoodsConfirmResultCallback;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.BillingService;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.util.UUID;

import org.json.JSONObject;

public class GoodsConfirmHandler {
    private final static Logger logger = Logger.getLogger(GoodsConfirmHandler.class);

    private static final String TAG = "MySDK_Billing";
    /**
     * Number of retries after the first attempt, so up to four calls to the billing service per
     * request.
     */
    private static final int RETRY_COUNT = 3;

    public void makeRequest(String vendor, String receiptId, JSONObject extraData,
                            JSONObject vendorParams, GoodsConfirmResultCallback callback) {

        boolean confirmGoodsEnabled = Settings.INSTANCE.getPrefs().getBoolean(Config.GOODS_CONFIRM_REQUESTS_ENABLED.key(), (Boolean)Config.GOODS_CONFIRM_REQUESTS_ENABLED.defValue());
        if(confirmGoodsEnabled)
        {
            // Concatenating with an empty string turns the configured default into a String for
            // getString.
            String clientAppId = Settings.INSTANCE.getPrefs().getString(Config.APP_ID.key(), Config.APP_ID.defValue() + "");
            GoodsConfirmRequest request = new GoodsConfirmRequest.Builder(clientAppId, vendor, receiptId).
                    withExtraData(extraData).withVendorParams(vendorParams).
                    build();

            logger.i(TAG, "GoodsConfirm request: " + request);
            new RequestExecutor(request, RETRY_COUNT).execute(callback);
        }
        else{
            logger.e(TAG, "Goods Confirm requests disabled, not sending request");
            // Callers get status -1 when the flag is off, and no service call is made.
            callback.onFailure(-1, "Goods Confirm requests are disabled!");
        }
    }


    private static class RequestExecutor {
        private int retries;
        private final GoodsConfirmRequest request;

        public RequestExecutor(GoodsConfirmRequest request, int retries) {
            this.request = request;
            // Negative counts are clamped to zero, which means a single attempt with no retry.
            this.retries = Math.max(0, retries);
        }

        public void execute(GoodsConfirmResultCallback callback) {
            // Each attempt, retries included, gets a new random transaction ID.
            final String transactionID = UUID.randomUUID().toString();
            BillingService.INSTANCE.confirmGoods(request, transactionID, new GoodsConfirmResultCallback() {
                @Override
                public void onSuccess(GoodsConfirmResult result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailure(int status, String message) {
                    logger.e(TAG, "GoodsConfirm request failed: " + status + " " + message);
                    attemptRetry(callback, new ErrorResponse(status, message));
                }
            });
        }

        private void attemptRetry(GoodsConfirmResultCallback callback, ErrorResponse error) {
            // Example with 3 retries: failures one, two and three each decrement the counter and
            // re-execute; the fourth failure finds zero and reports that attempt's status and
            // message.
            if (retries > 0) {
                retries--;
                execute(callback);
            } else {
                callback.onFailure(error.getErrCode(), error.getErrMsg());
            }
        }
    }
}
