/*
 * Runs full-mode anti-addiction against the StandIn server through the base class's helpers. One
 * test makes the anti-addiction service unreachable and retries from the network error alert. The
 * server then refuses a name; the test corrects it, logs in, and logs in again with no dialog. The
 * other test has a child refused with the age-limit alert.
 */
package com.talrator.mysdk.core.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.antiaddiction.rid.RIDCheckDialog;
import com.talrator.mysdk.core.app.CustomMsgDialog;
import com.talrator.mysdk.core.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Full mode: AUTH, IDENTIFY and the retry dialog against the stand-in anti-addiction server.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionFullTest extends AntiAddictionRun {

    @Test
    public void anUnknownAdultIsIdentifiedAfterARetryAndAServerRefusal() throws Exception {
        startSdk(AntiAddictionManager.ANTI_ADDICTION_MODE_FULL, "full-adult");
        // While the service is unreachable, the login shows the network error alert whose positive
        // button retries.
        StandIn.makeUnavailable("service.example");
        LoginManager.INSTANCE.doLogin();
        StandIn.waitFor(() -> "Network error".equals(latestAlertTitle()));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RIDCheckDialog);
        final RIDCheckDialog rid = (RIDCheckDialog) ShadowDialog.getLatestDialog();
        // The server refuses a name with digits: the dialog stays and the failure message shows.
        fill("Li 3", ADULT_ID);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomMsgDialog);
        // A refusal keeps the ID dialog open, so the name can be corrected in place.
        assertTrue(rid.isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Forgets the dialogs seen so far, so the null check after the second login shows that
        // login opened none.
        ShadowDialog.reset();
        ((EditText) rid.findViewById(R.id.editTextName)).setText("Li Lei");
        // Validating again with the corrected name completes the first login.
        rid.findViewById(R.id.btn_validate).performClick();
        assertEquals(LoginState.LOGGED_IN, waitForState(1));

        // Known to the server now: no dialog.
        assertEquals(LoginState.LOGGED_IN, login());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aChildBelowTheAgeLimitGetsTheExitDialog() throws Exception {
        startSdk(AntiAddictionManager.ANTI_ADDICTION_MODE_FULL, "full-child");
        loginUntilDialog(RIDCheckDialog.class);
        fill("Xiao Ming", CHILD_ID);
        assertEquals(LoginState.LOGIN_FAILED, waitForState(1));
        assertEquals("Age limit", latestAlertTitle());
    }
}
