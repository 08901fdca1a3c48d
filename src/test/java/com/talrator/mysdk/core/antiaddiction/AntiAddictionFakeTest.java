/*
 * Runs fake-mode anti-addiction for an adult through the base class's helpers. The first login
 * shows an ID check dialog, and filling it in logs the player in without the ID ever appearing in
 * the logs. A second login succeeds with no new dialog, since the latest dialog is still the first
 * one.
 */
package com.talrator.mysdk.core.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.core.login.IDCheckDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Fake mode: the IDCheckDialog checked by the SDK's verification service, remembered after.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionFakeTest extends AntiAddictionRun {

    @Test
    public void anAdultIsVerifiedOnceAndPlays() throws Exception {
        startSdk(AntiAddictionManager.ANTI_ADDICTION_MODE_FAKE, "fake-adult");
        loginUntilDialog(IDCheckDialog.class);
        IDCheckDialog dialog = (IDCheckDialog) fill("Li Lei", ADULT_ID);
        assertEquals(LoginState.LOGGED_IN, waitForState(1));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(ADULT_ID)));

        assertEquals(LoginState.LOGGED_IN, login());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
