/*
 * Anti-addiction mode that keeps its verification on the device. A stored verification gives the
 * age at once; otherwise a check dialog runs on the foreground activity. A completed check is
 * saved, its age counted on China server time and the rules applied. Guest mode skips the rules
 * and reports success at once. Purchases only add to the monthly total.
 */
package com.talrator.mysdk.core.antiaddiction;

import android.app.Activity;
import android.content.Context;

import com.talrator.mysdk.core.app.ForegroundActivityExecutor;
import com.talrator.mysdk.core.login.IDCheckDialog;
import com.talrator.mysdk.core.login.IDCheckDialogCallback;
import com.talrator.mysdk.core.login.IdentityCardNumber;
import com.talrator.mysdk.core.login.LoginData;
import com.talrator.mysdk.core.login.MyRidVerifier;
import com.talrator.mysdk.core.login.RidUtils;
import com.talrator.mysdk.core.login.VerificationStorageManager;
import com.talrator.mysdk.core.settings.ServerTime;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

/**
 * Identification through the SDK's own verification service instead of the anti-addiction
 * server: the IDCheckDialog asks once, and VerificationStorageManager remembers the result. A
 * guest keeps age -1.
 */
class AaModeFake extends AntiAddictionMode {

    private Context context;

    @Override
    protected void init(Context context) {
        super.init(context);
        // The application context outlives any activity, and a new VerificationStorageManager is
        // made from it at each session start.
        this.context = context.getApplicationContext();
        endPlayWhenTimeRunsOut();
    }

    @Override
    public void startAntiAddictionSession(LoginData loginData, final Callback<Boolean, ErrorResponse> sessionResultCallback) {
        final VerificationStorageManager verification = new VerificationStorageManager(context);
        if (verification.isVerified()) {
            // The age is recounted from the saved ID at every session start, so it follows the
            // current server date. applyRules gets false here because no dialog ran.
            mAge = RidUtils.calculateAge(IdentityCardNumber.fromId(verification.getRid()), ServerTime.getCalendarChina());
            applyRules(false, sessionResultCallback);
            return;
        }
        // The dialog needs an Activity, so it is built inside a task run with the foreground one.
        ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
            @Override
            public void execute(Activity activity) {
                new IDCheckDialog(activity, new MyRidVerifier(), new IDCheckDialogCallback() {
                    @Override
                    public void onCheckCompleted(String name, IdentityCardNumber number) {
                        // The check result is stored first; the age then comes from the number the
                        // dialog returned rather than from storage, and applyRules gets true.
                        verification.update(number.toString(), name);
                        mAge = RidUtils.calculateAge(number, ServerTime.getCalendarChina());
                        applyRules(true, sessionResultCallback);
                    }

                    @Override
                    public void onGuestMode() {
                        // Unlike the other two branches, this one never calls applyRules.
                        mAge = -1;
                        startGame();
                        sessionResultCallback.onResponse(true);
                    }
                }).show();
            }
        });
    }

    @Override
    public void registerPurchase(int amountInFens, String productId, String productName, String merchantReference) {
        updateMonthlyPurchaseAmount(amountInFens);
    }
}
