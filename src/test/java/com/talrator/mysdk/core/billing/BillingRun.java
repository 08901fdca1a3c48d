/*
 * Brings a game to the point where it can pay, then pays and records the results. startGame starts
 * the SDK, waits for the session, logs in and waits for a login state, sets up the main activity
 * and registers payCallback, in that order. register keeps each biller it hands to BillerManager
 * so unregisterAll can take them back after a test, and pay issues one doBilling and waits for the
 * next entry in results. TestBiller answers every biller call at once from fixed values and counts
 * payments, so tests can see whether it was asked.
 */
package com.talrator.mysdk.core.billing;

import android.app.Application;

import com.talrator.mysdk.api.billing.BillingResult;
import com.talrator.mysdk.api.billing.IAPInfo;
import com.talrator.mysdk.api.billing.PayCallback;
import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.billing.ResultCode;
import com.talrator.mysdk.api.login.LoginState;
import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.activity.NoMainActivitySetActivity;
import com.talrator.mysdk.core.login.LoginManager;
import com.talrator.mysdk.core.settings.SessionInitManager;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: a game that has started the SDK, opened a session, logged in and entered its main
 * activity, with its PayCallback registered; and a biller of the kind a payment plug-in brings.
 */
abstract class BillingRun {

    /**
     * Every BillingResult passed to payCallback, in arrival order; pay returns the newest.
     */
    final List<BillingResult> results = new ArrayList<>();
    /**
     * Billers handed in through register, kept so unregisterAll can undo each registration on the
     * shared BillerManager.INSTANCE.
     */
    final List<Biller> registered = new ArrayList<>();

    final PayCallback payCallback = new PayCallback() {
        @Override
        public void onBillingResult(BillingResult billingResult) {
            results.add(billingResult);
        }
    };

    void startGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.startSdk();
        // ready[0] marks the session open and ready[1] the first login state; the array lets the
        // anonymous listeners set flags the lambdas read.
        final boolean[] ready = {false, false};
        SessionInitManager.INSTANCE.registerSessionInitListener(new SessionInitManager.SessionInitListener() {
            @Override
            public void onSessionInit() {
                ready[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        SessionInitManager.INSTANCE.initializeSession(app);
        StandIn.waitFor(() -> ready[0]);
        // Registered only after the session wait; any reported login state ends the wait below,
        // whatever it is.
        LoginManager.INSTANCE.registerLoginStateListener(new LoginStateListener() {
            @Override
            public void onLoginStateChanged(LoginState loginState) {
                ready[1] = true;
            }
        });
        LoginManager.INSTANCE.doLogin();
        StandIn.waitFor(() -> ready[1]);
        // The activity is set up after login, as a game enters its main activity once logged in.
        Robolectric.buildActivity(NoMainActivitySetActivity.class).setup();
        BillerManager.INSTANCE.registerPayCallback(payCallback);
    }

    void register(Biller biller) {
        registered.add(biller);
        BillerManager.INSTANCE.registerBiller(biller);
    }

    void unregisterAll() {
        for (Biller biller : registered) {
            BillerManager.INSTANCE.unregisterBiller(biller);
        }
    }

    /**
     * pay(600) asks for 600 fen for "Gold" with custom id cp-order-600 and returns the first
     * result reported after the call.
     */
    BillingResult pay(int amountFen) throws Exception {
        final int before = results.size();
        BillerManager.INSTANCE.doBilling(new PayInfo.Builder(new IAPInfo(amountFen, "Gold", "100 gold"))
                .withCustomID("cp-order-" + amountFen).build());
        StandIn.waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /**
     * A biller that answers its payments with the given result; null leaves the payment open, as
     * a payment app that never returns.
     */
    static class TestBiller implements Biller {
        private final String name;
        /**
         * Not final, so a test may change the answer between payments; null makes doBilling never
         * call back, leaving the payment open.
         */
        ResultCode answer;
        /**
         * Incremented on every doBilling call before the answer is checked, so a payment left open
         * still counts.
         */
        int payments = 0;
        final List<OpenPurchaseResult> openPurchases = new ArrayList<>();

        TestBiller(String name, ResultCode answer) {
            this.name = name;
            this.answer = answer;
        }

        @Override
        public void initialize(InitialPayInfo payInfo, Callback<PaymentInitialization, ErrorResponse> callback) {
            // Answers initialize at once with an empty vendor payload, so preparing a payment
            // never waits on this biller.
            callback.onResponse(new PaymentInitialization.Builder(name, payInfo).withVendorPayload(new JSONObject()).build());
        }

        @Override
        public void doBilling(PreparedPayInfo payInfo, Callback<BillerPurchaseResult, ErrorResponse> callback) {
            payments++;
            if (answer != null) {
                callback.onResponse(new BillerPurchaseResult.Builder(name, payInfo, answer).build());
            }
        }

        @Override
        public void checkOpenPurchases(Callback<List<OpenPurchaseResult>, ErrorResponse> callback) {
            // Reports no open purchases of its own.
            callback.onResponse(Collections.<OpenPurchaseResult>emptyList());
        }

        @Override
        public void consume(boolean success, PayInfo payInfo, Callback<PayInfo, ErrorResponse> callback) {
            // Hands the same PayInfo back as consumed, whatever success says.
            callback.onResponse(payInfo);
        }

        @Override
        public String getBillerName() {
            return name;
        }
    }
}
