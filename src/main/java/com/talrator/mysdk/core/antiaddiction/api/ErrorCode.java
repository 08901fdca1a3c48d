/*
 * Lists fixed error kinds, each paired with an integer code that getErrCode returns. The codes
 * fall in groups by tens: 10s, 20s, 40s, 50s and 60.
 */
package com.talrator.mysdk.core.antiaddiction.api;

public enum ErrorCode {
    AUTH_UNKNOWN_PROVIDER(10),
    AUTH_PARAMS(11),
    AUTH_FAIL(12),
    RIN_MALFORMED(20),
    RIN_CHECKSUM(21),
    ID_INVALID(22),
    NAME_INVALID(23),
    UNKNOWN_APP(40),
    UNAUTHORIZED(41),
    RESTRICTED(42),
    UNINIT(43),
    UNPROCESSABLE(44),
    DISALLOWED_TIME(45),
    SYSTEM(50),
    TIMEOUT(51),
    SESSION(52),
    GOVT_CONN(53),
    GOVT_SYS(54),
    REFUSE(60);

    final private int errCode;
    ErrorCode(int errCode){
        this.errCode=errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
