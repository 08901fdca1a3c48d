/*
 * Runs local-mode anti-addiction with the RID dialog through the base class's helpers. An adult
 * fills the dialog once and is logged in, with the birthday stored per player and an unlimited
 * balance. The next login shows no new dialog. A child is refused with the age-limit alert.
 */
package com.talrator.mysdk.core.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.core.antiaddiction.rid.RIDCheckDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Local mode: the RID dialog on the device, once per player.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionLocalTest extends AntiAddictionRun {

    @Test
    public void anAdultIsAskedOnceAndPlays() throws Exception {
        startSdk(AntiAddictionManager.ANTI_ADDICTION_MODE_LOCAL, "local-adult");
        loginUntilDialog(RIDCheckDialog.class);
        RIDCheckDialog dialog = (RIDCheckDialog) fill("Li Lei", ADULT_ID);
        assertEquals(LoginState.LOGGED_IN, waitForState(1));
        assertFalse(dialog.isShowing());
        // The birthday is stored under the player id passed to startSdk.
        assertEquals("19900101", AntiAddictionStorage.INSTANCE.getPlayerBirthday("local-adult"));
        // An adult's balance is Integer.MAX_VALUE, the same value the rules test gives at age 18.
        assertEquals(Integer.MAX_VALUE, AntiAddictionManager.INSTANCE.getRemainingBalanceInFens());

        assertEquals(LoginState.LOGGED_IN, login());
        // The latest dialog is the same instance as at the first login, so the second login showed
        // none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aChildBelowTheAgeLimitGetsTheExitDialog() throws Exception {
        startSdk(AntiAddictionManager.ANTI_ADDICTION_MODE_LOCAL, "local-child");
        loginUntilDialog(RIDCheckDialog.class);
        fill("Xiao Ming", CHILD_ID);
        assertEquals(LoginState.LOGIN_FAILED, waitForState(1));
        assertEquals("Age limit", latestAlertTitle());
    }
}
