/*
 * Drives the splash activity's privacy policy dialog under Robolectric. Before each test the SDK
 * and the splash are started, the test waits until the latest dialog is the policy dialog, and
 * that dialog is kept in policy. The tests then click its links and buttons. They check the
 * dialogs that follow, the stored acceptance flag, and what the listeners registered on the SDK
 * singletons hear.
 */
package com.talrator.mysdk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrator.mysdk.api.features.privacypolicy.PostPrivacyPolicyProcessListener;
import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.app.CustomContentDialog;
import com.talrator.mysdk.core.app.CustomMsgDialog;
import com.talrator.mysdk.core.app.CustomOptionDialog;
import com.talrator.mysdk.core.features.privacypolicy.PrivacyPolicyDialog;
import com.talrator.mysdk.core.features.privacypolicy.PrivacyPolicyManager;
import com.talrator.mysdk.core.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The privacy policy dialog of the splash: its links open the texts, rejecting asks again, and
 * the game's listener hears the acceptance.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    /**
     * The policy dialog the setup waited for; every test starts from it.
     */
    private Dialog policy;
    /**
     * Kept so a test can take the splash through the rest of its lifecycle.
     */
    private ActivityController<MySplashActivity> splash;

    @Before
    public void splash() throws Exception {
        StandIn.startSdk();
        // setup() takes the activity through create, start and resume; the policy dialog is
        // awaited on the next line rather than assumed to be showing at once.
        splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        policy = ShadowDialog.getLatestDialog();
    }

    @Test
    public void theLinksOpenTheTermsAndThePolicyTexts() throws Exception {
        // The message holds both links as clickable spans inside one styled text.
        TextView message = policy.findViewById(R.id.my_pp_dialog_msg);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links, in the order terms first and policy second, as the next two checks
        // pin down.
        assertEquals(2, links.length);
        assertEquals("Terms of Usage", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policies", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Only the terms link is clicked; it must open a content dialog whose web view has the
        // terms page loaded as HTML data.
        links[0].onClick(message);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomContentDialog);
        CustomContentDialog terms = (CustomContentDialog) ShadowDialog.getLatestDialog();
        assertEquals("Terms of Usage", terms.titleTextView.getText().toString());
        WebView page = terms.contentWebView;
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Terms of Usage</h1>"));
        // Confirming must close the content dialog; the test ends once it is no longer showing.
        terms.confirmBtn.performClick();
        StandIn.waitFor(() -> !terms.isShowing());
    }

    @Test
    public void aSplashClosedOnThePolicyHearsNoLaterLogin() throws Exception {
        // The splash is destroyed while its policy dialog is still up, so nothing that follows can
        // come from a live splash.
        splash.pause().stop().destroy();
        // The game logs in later; without a network the login fails.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A one-element array lets the anonymous listener write the state that the test reads
        // afterwards.
        final LoginState[] state = {null};
        LoginStateListener heard = new LoginStateListener() {
            @Override
            public void onLoginStateChanged(LoginState loginState) {
                state[0] = loginState;
            }
        };
        LoginManager.INSTANCE.registerLoginStateListener(heard);
        LoginManager.INSTANCE.doLogin();
        StandIn.waitFor(() -> state[0] != null);
        // The listener is removed before asserting, so it does not stay on the LoginManager
        // singleton when an assertion fails.
        LoginManager.INSTANCE.unregisterLoginStateListener(heard);
        assertEquals(LoginState.LOGIN_FAILED, state[0]);
        // No message dialog was shown at all, so the destroyed splash did not answer the failed
        // login with an error dialog.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomMsgDialog));
    }

    @Test
    public void rejectingAsksAgainAndBackReturnsToThePolicyWhichTheGameHearsAccepted() throws Exception {
        final boolean[] accepted = {false};
        PrivacyPolicyManager.INSTANCE.registerPostPrivacyPolicyProcessListener(new PostPrivacyPolicyProcessListener() {
            @Override
            public void onPPAccepted() {
                accepted[0] = true;
            }
        });
        // The exit button does not quit at once; it opens an option dialog that offers Quit as its
        // negative button.
        policy.findViewById(R.id.my_pp_dialog_button_exit).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomOptionDialog);
        CustomOptionDialog rejection = (CustomOptionDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit", rejection.negativeButton.getText().toString());
        // The default passed here is true, so the check passes only if false has been stored under
        // the key, not if the key is missing.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("mysdk_pp", Context.MODE_PRIVATE)
                .getBoolean("privacy_policy_accepted", true));

        // Back: the policy again (Quit would end the process with System.exit).
        rejection.positiveButton.performClick();
        // Back closes only the rejection dialog; the policy dialog stays up underneath it.
        assertFalse(rejection.isShowing());
        assertTrue(policy.isShowing());

        // Accepting calls the game's listener and stores the flag; the default of false below
        // means true must have been written.
        policy.findViewById(R.id.my_pp_dialog_button_ok).performClick();
        assertTrue(accepted[0]);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("mysdk_pp", Context.MODE_PRIVATE)
                .getBoolean("privacy_policy_accepted", false));
    }
}
