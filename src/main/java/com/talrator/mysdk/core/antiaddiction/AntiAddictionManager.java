/*
 * Holds the one anti-addiction mode the SDK runs under and routes every public call to it. init
 * reads the mode number from Settings, builds the matching AntiAddictionMode subclass and
 * initializes it. The other methods delegate to that object, so init must have run before any of
 * them. Session starts are wrapped so that an AntiAddictionSessionEvent is posted on the EventBus
 * before the caller's callback hears the result.
 */
package com.talrator.mysdk.core.antiaddiction;

import android.content.Context;

import com.talrator.mysdk.api.antiaddiction.StorePromptDialogData;
import com.talrator.mysdk.core.login.LoginData;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;
import com.talrator.mysdk.core.util.eventbus.EventBus;

public enum AntiAddictionManager {

    INSTANCE;

    public static final int ANTI_ADDICTION_MODE_FULL = 1;
    public static final int ANTI_ADDICTION_MODE_FAKE = 2;
    public static final int ANTI_ADDICTION_MODE_LOCAL = 3;

    private AntiAddictionMode mMode = null;

    public void init(Context context) {
        // Guarded by mMode, so later calls do nothing, even if the stored mode setting has changed
        // since the first call.
        if (mMode == null) {
            int mode = Settings.INSTANCE.getPrefs().getInt(Config.ANTI_ADDICTION_MODE.key(),
                    (Integer) Config.ANTI_ADDICTION_MODE.defValue());
            if (mode == ANTI_ADDICTION_MODE_FULL) {
                mMode = new AaModeFull();
            }
            else if (mode == ANTI_ADDICTION_MODE_FAKE) {
                mMode = new AaModeFake();
            }
            else if (mode == ANTI_ADDICTION_MODE_LOCAL) {
                mMode = new AaModeLocal();
            }
            else {
                // Any stored value other than 1, 2 or 3, for example 0, selects AaModeOff.
                mMode = new AaModeOff();
            }
            mMode.init(context);
        }
    }

    public int getRemainingBalanceInFens() {
        return mMode.getRemainingBalanceInFens();
    }

    public int getUserMaxSinglePaymentAmountInFens() {
        return mMode.getUserMaxSinglePaymentAmountInFens();
    }

    public long getRemainingPlayTime() {
        return mMode.getRemainingPlayTime();
    }

    public void registerPurchase(int amountInFens, String productId, String productName, String merchantReference) {
        mMode.registerPurchase(amountInFens, productId, productName, merchantReference);
    }

    public void onStoreEntered() {
        mMode.showStorePromptDialog();
    }

    public StorePromptDialogData getStorePromptDialogData() {
        return mMode.getStorePromptDialogData();
    }

    public void startAntiAddictionSession(LoginData loginData, final Callback<Boolean, ErrorResponse> callback) {
        // Both outcomes post the event before forwarding to the caller. A failure is posted as
        // false, so bus listeners cannot tell it apart from a refused session.
        mMode.startAntiAddictionSession(loginData, new Callback<Boolean, ErrorResponse>() {
            @Override
            public void onResponse(Boolean success) {
                EventBus.getDefault().post(new AntiAddictionSessionEvent(success));
                callback.onResponse(success);
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                EventBus.getDefault().post(new AntiAddictionSessionEvent(false));
                callback.onFailure(errorResponse);
            }
        });
    }
}
