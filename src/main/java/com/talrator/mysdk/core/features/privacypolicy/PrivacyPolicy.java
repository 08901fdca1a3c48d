/*
 * Shows the privacy-policy consent dialog, records the user's choice in the "mysdk_pp"
 * preferences, and reports it both to analytics and to the listener given to the constructor. The
 * message carries two clickable links that open the terms-of-use and privacy-policy popups through
 * a shared PrivacyPolicyContent. Accept stores true, closes the dialog and calls onPPAccepted.
 * Reject stores false and opens a non-cancelable confirmation dialog: its quit button reports a
 * decline and calls onPPRefused, while its cancel button closes only the confirmation and leaves
 * the consent dialog open.
 */
package com.talrator.mysdk.core.features.privacypolicy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.api.features.privacypolicy.InternalPostPrivacyPolicyProcessListener;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.analytics.AnalyticsManager;
import com.talrator.mysdk.core.app.CustomOptionDialog;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.util.ResourceProvider;

import java.util.HashMap;
import java.util.Locale;

public class PrivacyPolicy {

    private static final Logger log = Logger.getLogger(PrivacyPolicy.class);

    public static final String PREFS_KEY = "mysdk_pp";
    public static final String PREFS_KEY_PRIVACY_POLICY_ACCEPTED = "privacy_policy_accepted";

    /**
     * One content helper is kept per instance so its open-popup flags persist across link taps,
     * and tapping the same link again while its popup is open does nothing.
     */
    private PrivacyPolicyContent ppContent = new PrivacyPolicyContent();
    private boolean mTermsOfUse = false;
    private boolean mPrivacyPolicy = false;

    /**
     * Receives the final outcome; the button handlers call it without a null check, so it must not
     * be null.
     */
    private final InternalPostPrivacyPolicyProcessListener mgzPPlistener;

    public PrivacyPolicy(final InternalPostPrivacyPolicyProcessListener listener) {
        this.mgzPPlistener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showPrivacyPolicyDialog(final Activity activity) {
        // notify of showing PP to the user
        AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("LICENSE", "mysdk", new HashMap<String, Object>() {{
            put("state", "view");
        }}));

        // Opened once and captured by both button handlers, which write the accepted flag with
        // apply(), so the write to disk is asynchronous.
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        final PrivacyPolicyDialog ppDialog = new PrivacyPolicyDialog(activity);
        // show() must come first because PrivacyPolicyDialog assigns its view fields in onCreate,
        // which runs during the first show; using them before that would hit null fields.
        ppDialog.show();

        ppDialog.ppTitleTextView.setText(R.string.my_pp_dialog_title);

        SpannableString sString = new SpannableString(ResourceProvider.INSTANCE.getString(R.string.my_pp_dialog_msg));
        ClickableSpan tosSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ppContent.showTermsOfUsePopup(activity);
            }
        };
        ClickableSpan ppSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ppContent.showPrivacyPolicyPopup(activity);
            }
        };

        Locale currentLocale = Locale.getDefault();
        // Only the language code is compared, so any English variant such as en_GB takes the
        // English offsets, and every other language uses the second pair.
        boolean inEnglish = currentLocale.getLanguage().equals("en");
        // link positions are hardcoded per language and must match the message text
        if (inEnglish) {
            // Span offsets are start-inclusive and end-exclusive character positions in the
            // message; for example 67 to 81 marks 14 characters as the terms link, and the privacy
            // link starts three characters later at 84.
            sString.setSpan(tosSpan, 67, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(ppSpan, 84, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sString.setSpan(tosSpan, 32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(ppSpan, 40, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ppDialog.ppMsgTextView.setText(sString);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the text
        // renders but onClick never fires.
        ppDialog.ppMsgTextView.setMovementMethod(LinkMovementMethod.getInstance());

        ppDialog.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notify user's decisions
                AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("LICENSE", "user", new HashMap<String, Object>() {{
                    put("state", "accept");
                }}));

                // The accepted flag is stored before the dialog closes and the listener runs.
                prefs.edit().putBoolean(PREFS_KEY_PRIVACY_POLICY_ACCEPTED, true).apply();

                ppDialog.dismiss();
                // Called after dismiss, so the listener runs with the consent dialog already gone.
                mgzPPlistener.onPPAccepted();
            }
        });

        ppDialog.acceptButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressed feedback: green while held, the normal drawable restored on release;
                // returning false leaves the event unconsumed so the click listener still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ppDialog.acceptButton.setBackgroundColor(Color.GREEN);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ppDialog.acceptButton.setBackgroundResource(R.drawable.my_pp_btn_accept_background);
                }
                return false;
            }
        });

        ppDialog.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refusal is stored at once, before the user confirms; choosing cancel on the
                // next dialog leaves false stored while the consent dialog stays open.
                prefs.edit().putBoolean(PREFS_KEY_PRIVACY_POLICY_ACCEPTED, false).apply();
                showRejectionDialog(activity);
            }
        });

        ppDialog.rejectButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same pressed feedback as the accept button, in red.
                    ppDialog.rejectButton.setBackgroundColor(Color.RED);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ppDialog.rejectButton.setBackgroundResource(R.drawable.my_pp_btn_reject_background);
                }
                return false;
            }
        });
    }

    /**
     * Confirmation shown on reject; setCancelable(false) means back or an outside tap cannot close
     * it, only its two buttons.
     */
    private void showRejectionDialog(final Activity activity) {
        final CustomOptionDialog ppOptionDialog = new CustomOptionDialog(activity);
        ppOptionDialog.setCancelable(false);
        ppOptionDialog.show();

        ppOptionDialog.titleTextView.setText(R.string.my_pripol_rejection_dialog_title);
        ppOptionDialog.msgTextView.setText(R.string.my_pripol_rejection_dialog_text);
        ppOptionDialog.negativeButton.setText(R.string.my_pripol_rejection_dialog_btn_quit_text);
        ppOptionDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // notify user's decisions
                AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("LICENSE", "user", new HashMap<String, Object>() {{
                    put("state", "decline");
                }}));

                // The quit handler dismisses neither this dialog nor the consent dialog itself.
                mgzPPlistener.onPPRefused();
            }
        });
        ppOptionDialog.positiveButton.setText(R.string.my_pripol_rejection_dialog_btn_cancel_text);
        ppOptionDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only the confirmation returns the user to the consent dialog, which is
                // still showing.
                ppOptionDialog.dismiss();
            }
        });
    }

}
