/*
 * Kinds of login failure, with numeric codes starting at 1. For example, getErrCode gives 4 for
 * AUTHENTICATION_FAILED inside an ErrorResponse.
 */
package com.talrator.mysdk.core.login;

public enum LoginErrorCode {
    NONE(1),
    USER_CANCELLED(2),
    NETWORK_ERROR(3),
    AUTHENTICATION_FAILED(4),
    LOGIN_JSON_ERROR(5),
    TIMED_OUT(6),
    TALRATOR_PLAYERID(7),
    MULTI_LOGIN_ERROR(8),
    SDK_NOT_INIT(9);

    private final int errCode;

    LoginErrorCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
