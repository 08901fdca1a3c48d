package com.talrator.mysdk.api.billing;

/**
 * How a payment ended.
 */
public enum ResultCode {
    SUCCESS,
    CANCELED,
    FAILED
}
