package com.talrator.mysdk.core.antiaddiction;

import static org.junit.Assert.assertEquals;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.core.login.IDCheckDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fake mode for a child: the verification is device-wide, so a child needs a device (a process)
 * of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionFakeChildTest extends AntiAddictionRun {

    @Test
    public void aChildBelowTheAgeLimitGetsTheExitDialog() throws Exception {
        startSdk(AntiAddictionManager.ANTI_ADDICTION_MODE_FAKE, "fake-child");
        loginUntilDialog(IDCheckDialog.class);
        fill("Xiao Ming", CHILD_ID);
        assertEquals(LoginState.LOGIN_FAILED, waitForState(1));
        assertEquals("Age limit", latestAlertTitle());
    }
}
