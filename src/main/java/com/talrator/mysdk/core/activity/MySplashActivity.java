/*
 * Runs the splash screen: on first display it checks that it is the task root, then chains
 * privacy-policy consent, an update check, session initialization and login before handing over to
 * the inherited activityJumpRunnable. The steps are linked by callbacks, each starting the next.
 * Consent leads to checkUpdateAfterPPAccept. A failed update check leads to
 * startWaitForInitComplete, which starts the session. The first successful session init calls
 * doLogin, and a LOGGED_IN state reported to the login listener leads to doPostLogin. The fields
 * displayStartTimestamp, loginInProgress and handler are shared across these callbacks and enforce
 * a minimum on-screen time before moving on.
 */
package com.talrator.mysdk.core.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.api.features.privacypolicy.InternalPostPrivacyPolicyProcessListener;
import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.analytics.AnalyticsManager;
import com.talrator.mysdk.core.app.CustomMsgDialog;
import com.talrator.mysdk.core.features.privacypolicy.PrivacyPolicy;
import com.talrator.mysdk.core.features.privacypolicy.PrivacyPolicyManager;
import com.talrator.mysdk.core.features.update.UpdateData;
import com.talrator.mysdk.core.features.update.UpdateDialog;
import com.talrator.mysdk.core.features.update.UpdateManager;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.login.LoginManager;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.SessionInitManager;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.ResourceProvider;
import com.talrator.mysdk.core.util.loadingdialog.LoadingDialogInterface;
import com.talrator.mysdk.core.util.loadingdialog.LoadingDialogListener;

import java.util.HashMap;

/**
 * Splash screen activity of the SDK.
 * It lets the user accept the privacy policy, checks for updates, waits for the session
 * to be initialized, logs in and then moves on to the next activity.
 */
public class MySplashActivity extends SplashActivity {

    private static final Logger log = Logger.getLogger(MySplashActivity.class);

    /**
     * Not read by any code in this class.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;

    private Handler handler;
    
    /** This records the realtime timestamp when the Activity was shown to the player. */
    private long displayStartTimestamp;

    private boolean loginInProgress = false;

    private final LoadingDialogInterface sessionInitLoadingDialog = new LoadingDialogListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this and the fullscreen
        // flags come ahead of the layout below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the default title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A second copy launched into an existing task exits at once, before the layout, handler
        // or login listener are set up.
        if (!isTaskRoot()) {
            log.d("MySDK_Common", "MySplashActivity started as a non task root. Going to finish this activity.");
            this.finish();
            return;
        }

        setContentView(R.layout.my_activity_splashscreen);

        final TextView tvTestServer = findViewById(R.id.mysdk_tv_testserver);

        // elapsedRealtime is monotonic and keeps counting through deep sleep, so the later
        // subtraction in getTimeDisplayed stays valid even if the wall clock is changed.
        displayStartTimestamp = SystemClock.elapsedRealtime();
        handler = new Handler(getMainLooper());


        // Stays registered until the post-login runnable or onDestroy removes it, so every login
        // state change in between reaches this activity.
        LoginManager.INSTANCE.registerLoginStateListener(listener);

        // The label is shown only when the stored target location is exactly "test"; any other
        // value keeps the layout's default visibility.
        if (Settings.INSTANCE.getPrefs().getString(Config.TARGET_LOCATION.key(), "" + Config.TARGET_LOCATION.defValue()).equals("test")) {
            tvTestServer.setVisibility(View.VISIBLE);
        }

        // --- Begin: Let user accept privacy policy ---
        SharedPreferences pref = getSharedPreferences(PrivacyPolicy.PREFS_KEY, Activity.MODE_PRIVATE);
        // Defaults to false, so a missing preference, as on a first launch, shows the consent
        // dialog.
        boolean privacyPolicyAccepted = pref.getBoolean(PrivacyPolicy.PREFS_KEY_PRIVACY_POLICY_ACCEPTED, false);
        if (!privacyPolicyAccepted) {
            log.i("MySDK_Common", "Privacy Policy not accepted, going to show dialog");
            showPrivacyPolicyDialog(MySplashActivity.this);
        } else {
            log.i("MySDK_Common", "Privacy Policy accepted, not going to show dialog");

            // The already-accepted path notifies the manager just as a fresh acceptance does, so
            // both paths continue the same way.
            PrivacyPolicyManager.INSTANCE.triggerPPAccepted();
            checkUpdateAfterPPAccept(); // check whether a mandatory update is available
        }
        // --- End: Let user accept privacy policy ---
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before the login ends hears no later login state.
        LoginManager.INSTANCE.unregisterLoginStateListener(listener);
    }

    /**
     * Reads from the "mysdk_prefs" file directly, not through Settings. The cast requires Config's
     * default for this key to be a Long.
     */
    private long getDisplayTimeMs() {
        return getSharedPreferences("mysdk_prefs", Activity.MODE_PRIVATE).
                getLong(Config.SPLASH_DISPLAY_TIME_MS.key(), (Long) Config.SPLASH_DISPLAY_TIME_MS.defValue());
    }

    /**
     * Returns the time in ms, in which this Splash Screen activity was so far displayed to the visitor.
     * @return Time in ms.
     */
    private long getTimeDisplayed() {
        // For example, shown at 10000 ms of realtime and asked at 11200 ms, this returns 1200.
        return SystemClock.elapsedRealtime() - displayStartTimestamp;
    }

    private void checkUpdateAfterPPAccept() {
        AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("SPLASH", "mysdk", new HashMap<String, Object>(){{
            put("state", "update-check");
        }}));

        // On success only the update dialog is shown; the session-init and login chain starts only
        // from onFailure.
        UpdateManager.INSTANCE.checkForUpdate(new UpdateManager.UpdateCheckCallback() {
            @Override
            public void onSuccess(UpdateData updateData) {
                AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("SPLASH", "mysdk", new HashMap<String, Object>(){{
                    put("state", "update-dialog");
                }}));

                UpdateDialog.showUpdateDialog(MySplashActivity.this, updateData);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                log.e("MySDK_Common", "Update check failed: " + errCode + " " + errMsg);
                // Without this reset, the time spent checking for updates would count toward the
                // minimum display time. Then a slow check could let the splash disappear right
                // after login.
                displayStartTimestamp = SystemClock.elapsedRealtime(); // Reset counter to measure only the time from now on
                startWaitForInitComplete(); // start loading dialog, waiting for the session to be initialized
            }
        });
    }

    private void showPrivacyPolicyDialog(Activity activity) {
        AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("SPLASH", "mysdk", new HashMap<String, Object>(){{
            put("state", "ppdialog-enter");
        }}));

        PrivacyPolicy privacyPolicy = new PrivacyPolicy(new InternalPostPrivacyPolicyProcessListener() {
            @Override
            public void onPPAccepted() {
                AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("SPLASH", "user", new HashMap<String, Object>(){{
                    put("state", "ppdialog-exit");
                    put("result", "accept");
                }}));

                PrivacyPolicyManager.INSTANCE.triggerPPAccepted();
                checkUpdateAfterPPAccept(); // check whether a mandatory update is available
            }

            @Override
            public void onPPRefused() {
                AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("SPLASH", "user", new HashMap<String, Object>(){{
                    put("state", "ppdialog-exit");
                    put("result", "decline");
                }}));

                // Close app
                finish();
                // System.exit ends the whole process right after finish, so declining consent
                // leaves nothing of the app running.
                System.exit(0);
            }
        });
        privacyPolicy.showPrivacyPolicyDialog(activity);
    }

    private void startWaitForInitComplete() {
        sessionInitLoadingDialog.onStart();
        /*
         * Wait until the session is initialized, displaying the loading dialog, then log in.
         * On failure, an error dialog offers to retry the initialization.
         */

        SessionInitManager.INSTANCE.registerSessionInitListener(new SessionInitManager.SessionInitListener() {
            @Override
            public void onSessionInit() {
                sessionInitLoadingDialog.onFinish();
                // loginInProgress is set by doLogin and never cleared here. So only the first
                // session-init callback starts a login; later logins come only from the retry in
                // the login failure dialog.
                if (!loginInProgress) {
                    doLogin(); // do login if session is initialized and login was not executed in the meanwhile
                }
            }

            @Override
            public void onFailure() {
                // The loading dialog is closed on failure as well, so it never stays up behind the
                // error dialog.
                sessionInitLoadingDialog.onFinish();
                // Display the error message dialog
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("SPLASH", "mysdk", new HashMap<String, Object>(){{
                            put("state", "network-error");
                        }}));

                        final CustomMsgDialog initErrorDialog = new CustomMsgDialog(MySplashActivity.this);
                        initErrorDialog.show();
                        initErrorDialog.titleTextView.setText(ResourceProvider.INSTANCE.getString(R.string.my_label_dialog_init_network_error_title));
                        initErrorDialog.msgTextView.setText(ResourceProvider.INSTANCE.getString(R.string.my_label_dialog_init_network_error_text));
                        initErrorDialog.confirmBtn.setText(ResourceProvider.INSTANCE.getString(R.string.my_common_btn_retry));
                        initErrorDialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                initErrorDialog.dismiss();
                                // The retry registers no new listener; it relies on the listener
                                // registered above in startWaitForInitComplete to report the new
                                // attempt.
                                SessionInitManager.INSTANCE.initializeSession(getApplicationContext());
                            }
                        });
                    }
                });
            }
        });

        // Session initialization
        SessionInitManager.INSTANCE.initializeSession(getApplicationContext());
    }
    
    /**
     * Any state other than LOGGED_IN is handled as a failure and opens the retry dialog. The
     * listener stays registered until doPostLogin's runnable or onDestroy removes it.
     */
    private final LoginStateListener listener = new LoginStateListener() {
        @Override
        public void onLoginStateChanged(LoginState loginState) {
            log.i("MySDK_Login", "MySplashActivity loginState=" + loginState);
            
            if (loginState == LoginState.LOGGED_IN) {
                doPostLogin();
            }
            else {
                showLoginFailureDialog();
            }
        }
    };

    private void doPostLogin() {
        try {
            // The delay is the configured minimum minus the time already shown, floored at zero.
            // For example, 3000 ms configured and 1200 ms shown give a delay of 1800 ms; 4000 ms
            // shown gives 0, and the jump is posted at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unregister listener so that the next activity is not loaded twice
                    LoginManager.INSTANCE.unregisterLoginStateListener(listener);
                    // Posting the cancelable activityJumpRunnable, rather than calling
                    // moveToNextActivity directly, lets the base class's onDestroy cancel a jump
                    // that is still pending.
                    handler.post(activityJumpRunnable);
                }
            }, Math.max(0, getDisplayTimeMs() - getTimeDisplayed())); // Display SplashScreen for at least the configured display time

        } catch(Exception ex) {
            AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent("SPLASH", "mysdk", new HashMap<String, Object>(){{
                put("state", "next-activity-exception");
            }}));

            log.e("MySDK_Common", "Mysterious Exception when loading next Activity. " + ex);
        }
    }

    private void doLogin() {
        // The flag is set before the login call, so a session-init callback arriving during the
        // login sees it and does not start a second one.
        loginInProgress = true;
        LoginManager.INSTANCE.doLogin();
    }

    private void showLoginFailureDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CustomMsgDialog msgDialog = new CustomMsgDialog(MySplashActivity.this);
                msgDialog.show();
                msgDialog.titleTextView.setText(R.string.my_login_dialog_title);
                msgDialog.msgTextView.setText(R.string.my_login_dialog_text);
                msgDialog.confirmBtn.setText(R.string.my_login_dialog_btn_yes_text);
                msgDialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        msgDialog.dismiss();
                        // The retry calls LoginManager again, and the still-registered listener
                        // receives its result, so failures can repeat the dialog any number of
                        // times.
                        doLogin();
                    }
                });
            }
        });
    }
}
