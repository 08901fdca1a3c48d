/*
 * Sets the contract each payment backend meets. initialize turns an InitialPayInfo into a
 * PaymentInitialization, and doBilling turns a PreparedPayInfo into a BillerPurchaseResult.
 * checkOpenPurchases lists unfinished purchases and consume reports an outcome, each answering
 * through a Callback typed with its result and ErrorResponse.
 */
package com.talrator.mysdk.core.billing;

import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import java.util.List;

public interface Biller {

    void initialize(InitialPayInfo payInfo, Callback<PaymentInitialization, ErrorResponse> callback);

    void doBilling(PreparedPayInfo payInfo, Callback<BillerPurchaseResult, ErrorResponse> callback);

    void checkOpenPurchases(Callback<List<OpenPurchaseResult>, ErrorResponse> callback);

    void consume(boolean success, PayInfo payInfo, Callback<PayInfo, ErrorResponse> callback);

    String getBillerName();

    /**
     * Each constant's code equals its declaration position, from 0 to 3.
     */
    enum BillerErrorCode {
        BILLER_JSON_ERROR(0),
        BILLER_PAY_CANCEL(1),
        BILLER_PAY_FAILURE(2),
        BILLER_PAY_UNKNOWN(3);

        private final int billerErrCode;

        BillerErrorCode(int code) {
            this.billerErrCode = code;
        }

        public int getCode() {
            return billerErrCode;
        }
    }
}
