/*
 * Immutable value pairing the PayInfo of a payment with its ResultCode and a message. All three
 * are set once in the constructor and only read afterwards.
 */
package com.talrator.mysdk.core.billing;

import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.billing.ResultCode;

public class PaymentResult {

    private final PayInfo payInfo;
    private final ResultCode resultCode;
    private final String message;

    public PaymentResult(PayInfo payInfo, ResultCode resultCode, String message) {
        this.payInfo = payInfo;
        this.resultCode = resultCode;
        this.message = message;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Only the message is quoted. payInfo and resultCode print through their own toString, and
        // a null message shows as 'null' inside the quotes.
        final StringBuilder sb = new StringBuilder("PaymentResult{");
        sb.append("payInfo=").append(payInfo);
        sb.append(", resultCode=").append(resultCode);
        sb.append(", message='").append(message).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
