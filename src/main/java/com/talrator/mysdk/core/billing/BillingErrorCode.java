/*
 * Lists billing failures with numeric codes; the first four reuse HTTP status numbers, while
 * UNKNOWN_ORDER and ERROR_RESPONSE carry their own values.
 */
package com.talrator.mysdk.core.billing;

public enum BillingErrorCode {

    TIMED_OUT(408),
    JSON_ERROR(400),

    SERVICE_NOT_INITIALIZED(503),
    MQTT_SERVICE_ERROR(500),
    UNKNOWN_ORDER(-3),


    // Use this when no specific error details exists
    ERROR_RESPONSE(1);


    private final int errCode;

    BillingErrorCode(int code) {
        this.errCode = code;
    }

    public int getErrCode() {
        return errCode;
    }

}
