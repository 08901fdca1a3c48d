/*
 * Shows that the local spending limit is applied before the biller is asked: a stored birthday
 * makes the player young, a 6000-fen payment fails with no doBilling call, and a 5000-fen one is
 * passed on and succeeds.
 */
package com.talrator.mysdk.core.billing;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talrator.mysdk.api.billing.ResultCode;
import com.talrator.mysdk.core.antiaddiction.AntiAddictionManager;
import com.talrator.mysdk.core.antiaddiction.AntiAddictionStorage;
import com.talrator.mysdk.core.settings.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A 12-year-old (local anti-addiction mode) may spend at most 50 yuan a payment: a dearer
 * payment fails without the biller being asked.
 */
@RunWith(RobolectricTestRunner.class)
public class SpendingLimitTest extends BillingRun {

    @Test
    public void aPriceAboveTheLimitFailsWithoutAskingTheBiller() throws Exception {
        // The mode and player id are written before startGame, so the SDK starts with them.
        RuntimeEnvironment.getApplication().getSharedPreferences("mysdk_prefs", Context.MODE_PRIVATE).edit()
                .putInt(Config.ANTI_ADDICTION_MODE.key(), AntiAddictionManager.ANTI_ADDICTION_MODE_LOCAL)
                .putString(Config.LOCAL_PLAYER_ID.key(), "young-player").commit();
        // Identified on this device in an earlier run.
        AntiAddictionStorage.INSTANCE.init(RuntimeEnvironment.getApplication());
        // Stored before startGame, as an identification from an earlier run, so the player's age
        // is known when the game starts.
        AntiAddictionStorage.INSTANCE.setPlayerBirthday("young-player", "20140601");
        startGame();
        TestBiller biller = new TestBiller("test", ResultCode.SUCCESS);
        register(biller);

        // 6000 fen fails and 5000 fen passes, so the limit lies between them; payments stays 0
        // until the allowed payment reaches the biller.
        assertEquals(ResultCode.FAILED, pay(6000).getResultCode());
        assertEquals(0, biller.payments);
        assertEquals(ResultCode.SUCCESS, pay(5000).getResultCode());
        assertEquals(1, biller.payments);
    }
}
