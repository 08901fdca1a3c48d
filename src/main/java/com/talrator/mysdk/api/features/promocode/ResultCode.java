package com.talrator.mysdk.api.features.promocode;

/**
 * The outcome of a promo-code check.
 */
public enum ResultCode {
    VALID,
    INVALID,
    EMPTY_CODE,
    ALREADY_USED,
    PROMO_OVER,
    MAX_USES_REACHED,
    CANCELLED,
    CHECK_FAIL,
    LOCAL_CHECK_FAIL,
    UNKNOWN
}
