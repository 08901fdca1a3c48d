package com.talrator.mysdk.core.antiaddiction;

import com.talrator.mysdk.core.login.LoginData;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

/**
 * Anti-addiction switched off: nobody is identified and every player counts as an adult.
 */
class AaModeOff extends AntiAddictionMode {

    @Override
    public void startAntiAddictionSession(LoginData loginData, Callback<Boolean, ErrorResponse> sessionResultCallback) {
        mAge = 18;
        applyRules(false, sessionResultCallback);
    }

    @Override
    public void registerPurchase(int amountInFens, String productId, String productName, String merchantReference) {
        // No limits, nothing to count.
    }
}
