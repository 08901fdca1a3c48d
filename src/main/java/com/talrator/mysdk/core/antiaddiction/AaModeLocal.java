/*
 * Anti-addiction mode with no server. The current player's stored birthday gives the age at once;
 * otherwise the RID dialog runs, and its result is saved, the dialog closed and the rules applied
 * with true. Purchases only add to the monthly total.
 */
package com.talrator.mysdk.core.antiaddiction;

import android.content.Context;

import com.talrator.mysdk.core.antiaddiction.rid.RIDCheckDialog;
import com.talrator.mysdk.core.antiaddiction.rid.RidUtils;
import com.talrator.mysdk.core.login.LoginData;
import com.talrator.mysdk.core.settings.ServerTime;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

/**
 * Identification on the device: each player is asked once for a resident ID, whose birthday (its
 * digits 7-14) is kept per player; the age is counted on China server time.
 */
class AaModeLocal extends AntiAddictionMode {

    @Override
    protected void init(Context context) {
        super.init(context);
        endPlayWhenTimeRunsOut();
    }

    @Override
    public void startAntiAddictionSession(LoginData loginData, final Callback<Boolean, ErrorResponse> sessionResultCallback) {
        // Read before the dialog opens, so the birthday is saved under the player who started this
        // session.
        final String playerId = getCurrentPlayerId();
        String birthday = AntiAddictionStorage.INSTANCE.getPlayerBirthday(playerId);
        // A stored birthday skips the dialog, and the age is still recounted at each session start
        // against the current server date.
        if (!birthday.isEmpty()) {
            mAge = RidUtils.calculateAge(birthday, ServerTime.getCalendarChina());
            applyRules(false, sessionResultCallback);
            return;
        }
        showRidCheckDialog(new RIDCheckDialog.ResultCallback() {
            @Override
            public void onResult(String rid, String name) {
                // substring(6, 14) takes the eight characters at indexes 6 to 13, so the ID must
                // have at least 14 characters.
                String identifiedBirthday = rid.substring(6, 14);
                AntiAddictionStorage.INSTANCE.setPlayerBirthday(playerId, identifiedBirthday);
                dismissRidCheckDialog();
                mAge = RidUtils.calculateAge(identifiedBirthday, ServerTime.getCalendarChina());
                applyRules(true, sessionResultCallback);
            }
        });
    }

    @Override
    public void registerPurchase(int amountInFens, String productId, String productName, String merchantReference) {
        updateMonthlyPurchaseAmount(amountInFens);
    }
}
