/*
 * Runs in-app payments across one or more registered billers and recovers purchases left open by
 * earlier sessions. A payment passes the anti-addiction limit check, biller-side initialization,
 * server preparation, the biller's own payment flow, a result report and a server confirmation,
 * which comes from a push message or a status poll; the resulting BillingResult is then handed to
 * the game's PayCallback on the main activity. Before every payment, and once when the manager
 * first becomes ready, the biller's reported open purchases and then the locally stored ones are
 * checked one at a time against the server and posted again as results. A successful result
 * carries a confirmer that the game calls once goods are handed over; it consumes the purchase,
 * marks it goods given in local storage and sends a goods confirm request. All state lives in the
 * one enum instance, and none of its collections are synchronized.
 */
package com.talrator.mysdk.core.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.talrator.mysdk.api.billing.BillingResult;
import com.talrator.mysdk.api.billing.GoodsConfirmResultCallback;
import com.talrator.mysdk.api.billing.GoodsGivenConfirmer;
import com.talrator.mysdk.api.billing.PayCallback;
import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.billing.ResultCode;
import com.talrator.mysdk.core.antiaddiction.AntiAddictionManager;
import com.talrator.mysdk.core.app.MainActivityExecutor;
import com.talrator.mysdk.core.billing.multibilling.MultiBillingChoiceDialog;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.login.LoginManager;
import com.talrator.mysdk.core.net.BillingService;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.ServerTime;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;
import com.talrator.mysdk.core.util.loadingdialog.LoadingDialogInterface;
import com.talrator.mysdk.core.util.loadingdialog.LoadingDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * An enum with a single constant gives one process-wide instance, so every caller shares the
 * registered billers, the pending push results and the open-purchase check state.
 */
public enum BillerManager {
    INSTANCE;

    private static final Logger logger = Logger.getLogger(BillerManager.class);

    /**
     * Bound to the main looper. It runs the 1000 ms wait for a push confirmation and the 3000 ms
     * retry after an unknown-order report, so both delayed steps run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<Biller> billers = new ArrayList<>();
    /**
     * Row style per biller, passed to the multi-billing choice dialog. Only billers registered
     * with a style resource get an entry.
     */
    private final Map<Biller, Integer> billerMultiBillingRowStyleResMap = new HashMap<>();
    /**
     * Push confirmations keyed by order ID. The listener fills an entry, and the delayed check
     * after a successful biller payment removes it. The failure path also removes it.
     */
    private final Map<String, ServerPurchaseResult> purchaseResults = new HashMap<>();
    /**
     * The presence of a key marks an open-purchase check as running for that biller. Its list
     * holds every callback that waits for that check to end.
     */
    private final Map<Biller, List<OpenPaymentCheckCallback>> openPurchaseChecks = new HashMap<>();
    /**
     * Receipt IDs of biller-reported open purchases posted as SUCCESS, so that the local record of
     * the same order is not posted a second time.
     */
    private final Set<String> postedOpenPurchases = new HashSet<>();
    private final GoodsConfirmHandler goodsConfirmHandler = new GoodsConfirmHandler();
    /**
     * Keyed by biller name. When no provider is registered for a biller, its goods confirm
     * requests carry null vendor params.
     */
    private final Map<String, GoodsConfirmVendorParamsProvider> goodsConfirmVendorParamsProvidersForBillers = new HashMap<>();
    /**
     * Loading indicator for a running payment. It is started when a payment launches and finished
     * before each result that payment posts.
     */
    private final LoadingDialogInterface paymentProcessListener = new LoadingDialogListener();
    /**
     * Set once the launch-time check has started, and never reset. Billers registered after that
     * are only checked when a payment launches with them.
     */
    private boolean openPurchasesCheckedAfterLaunch = false;

    /**
     * Stays null until initialize runs. isInitialized fails until then, so no storage call happens
     * before it exists.
     */
    private OpenPurchaseStorage openPurchaseStorage = null;

    /**
     * Only one callback is kept; registering again replaces it. postBillingResult skips delivery
     * while it is null.
     */
    private PayCallback payCallback = null;

    /**
     * Each of initialize, registerBiller and registerPayCallback tries to start the launch check,
     * so they can be called in any order. The check runs as soon as the last of the three
     * requirements is met.
     */
    public void initialize(@NonNull Context context) {
        openPurchaseStorage = new OpenPurchaseStorage(context);

        startCheckOpenPurchases();
    }

    public void registerBiller(@NonNull Biller biller) {
        billers.add(biller);
        startCheckOpenPurchases();
    }

    /**
     * The style is stored before registration, because registerBiller may start the launch check
     * straight away.
     */
    public void registerBiller(@NonNull Biller biller, @StyleRes int styleResId) {
        billerMultiBillingRowStyleResMap.put(biller, styleResId);
        registerBiller(biller);
    }

    public void unregisterBiller(@NonNull Biller biller) {
        // Only removes the biller from the list. If it was the last one, isInitialized fails and
        // doBilling returns without doing anything.
        billers.remove(biller);
    }

    public void registerPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        startCheckOpenPurchases();
    }

    public void registerGoodsConfirmVendorParamsProvider(String billerName, GoodsConfirmVendorParamsProvider goodsConfirmVendorParamsProvider) {
        goodsConfirmVendorParamsProvidersForBillers.put(billerName, goodsConfirmVendorParamsProvider);
    }

    /**
     * All three are required: the storage, a pay callback and at least one biller. That guarantee
     * is what lets doBilling use billers.get(0) without a size check.
     */
    private boolean isInitialized() {
        return ((openPurchaseStorage != null) && (payCallback != null) && (billers.size() > 0));
    }

    private void startCheckOpenPurchases() {
        if (isInitialized() && !openPurchasesCheckedAfterLaunch) {
            // Each biller registered at this point gets its own check. The per-biller completion
            // callback only logs.
            for (final Biller biller : billers) {
                checkOpenPurchases(biller, new OpenPaymentCheckCallback() {
                    @Override
                    public void onComplete() {
                        logger.i("MySDK_Billing", "Finished checking open purchases for biller: " + biller.getBillerName());
                    }
                });
            }

            // Set after the checks are started, not when they finish. A payment that launches
            // during a running check joins that check's waiting list.
            openPurchasesCheckedAfterLaunch = true;
        }
    }

    public void doBilling(final PayInfo payInfo) {
        if (!isInitialized()) {
            // Before the manager is ready the request is dropped, and no BillingResult reaches the
            // game.
            return;
        }

        // Removing the four dashes from a random UUID leaves a 32-character hex string used as the
        // pid.
        String pid = UUID.randomUUID().toString().replace("-", "");
        String playerID = LoginManager.INSTANCE.getLoginInfo().getPlayerID();
        // The timestamp is -1 when server time is not yet initialized.
        final InitialPayInfo initialPayInfo = new InitialPayInfo.Builder(payInfo, pid, getTimeStamp(), playerID).build();

        if (billers.size() > 1) {
            // This is null when no preference is stored or the stored name matches no registered
            // biller. indexOf(null) then gives -1, which the dialog receives as the preselected
            // index.
            final Biller preferredBiller = getPreferredBiller();
            final int preferredBillerIndex = billers.indexOf(preferredBiller);

            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
                @Override
                public void execute(Activity activity) {
                    MultiBillingChoiceDialog multiBillingChoiceDialog = new MultiBillingChoiceDialog(activity, payInfo, billers, preferredBillerIndex, billerMultiBillingRowStyleResMap,
                            new Callback<Biller, Void>() {
                                @Override
                                public void onResponse(Biller response) {
                                    // The chosen biller is saved before payment starts. Any
                                    // non-success result later clears it again through
                                    // postBillingResult.
                                    setPreferredBiller(response);
                                    launchPaymentProcess(response, initialPayInfo);
                                }

                                @Override
                                public void onFailure(Void r) {
                                    // A dismissed dialog reports CANCELED by calling payCallback
                                    // directly. So the stored preferred biller is kept, and no
                                    // loading indicator was ever started.
                                    BillingResult billingResult = new BillingResult.Builder(ResultCode.CANCELED, payInfo).build();
                                    payCallback.onBillingResult(billingResult);
                                }
                            });

                    multiBillingChoiceDialog.show();
                }
            });
        } else {
            // With exactly one biller, the choice dialog is skipped.
            launchPaymentProcess(billers.get(0), initialPayInfo);
        }
    }

    private void launchPaymentProcess(final Biller biller, final InitialPayInfo payInfo) {
        logger.i("MySDK_Billing", "Starting payment process:" + payInfo.toString());
        // Each path below that posts a result calls finishPaymentProcess first, so the indicator
        // is closed before the game hears the outcome.
        paymentProcessListener.onStart();
        // Open purchases for this biller are settled before a new payment begins. If a check is
        // already running, this callback joins its waiting list and runs when that check ends.
        checkOpenPurchases(biller, new OpenPaymentCheckCallback() {
            @Override
            public void onComplete() {
                // Both limits must be at least the price. For example, with a price of 600 fen, a
                // remaining balance of 500 fen fails the first test and the payment ends FAILED. A
                // balance of 800 fen and a single-payment cap of 1000 fen let it continue.
                if (!(AntiAddictionManager.INSTANCE.getRemainingBalanceInFens() >= payInfo.getIAPInfo().getAmountFen() && AntiAddictionManager.INSTANCE.getUserMaxSinglePaymentAmountInFens() >= payInfo.getIAPInfo().getAmountFen())) {
                    logger.w("MySDK_Billing", "User not eligible to make payment");
                    BillingResult billingResult = new BillingResult.Builder(ResultCode.FAILED, payInfo).build();
                    finishPaymentProcess();
                    postBillingResult(billingResult);
                    return;
                }

                logger.i("MySDK_Billing", "Initializing payment on biller side: " + payInfo);
                // Step one: the biller initializes the payment. Its PaymentInitialization is
                // passed on to the server to prepare the purchase.
                biller.initialize(payInfo, new Callback<PaymentInitialization, ErrorResponse>() {
                    @Override
                    public void onResponse(final PaymentInitialization response) {
                        logger.i("MySDK_Billing", "Preparing payment: " + payInfo);
                        BillingService.INSTANCE.preparePurchase(response, new Callback<PreparedPayInfo, ErrorResponse>() {
                            @Override
                            public void onResponse(final PreparedPayInfo preparedPayInfo) {

                                logger.i("MySDK_Billing", "Payment prepared: " + preparedPayInfo.toString());
                                // The listener is registered before the biller's payment UI opens,
                                // so a push that arrives during payment is stored under its order
                                // ID. That entry is only read 1000 ms after the biller reports
                                // success.
                                BillingService.INSTANCE.registerPaymentConfirmationListener(preparedPayInfo.getOrderID(), new Callback<ServerPurchaseResult, ErrorResponse>() {
                                    @Override
                                    public void onResponse(ServerPurchaseResult serverPurchaseResult) {
                                        logger.i("MySDK_Billing", "Received payment confirmation push message: " + serverPurchaseResult.toString());
                                        purchaseResults.put(serverPurchaseResult.getPayInfo().getOrderID(), serverPurchaseResult);
                                    }

                                    @Override
                                    public void onFailure(ErrorResponse response) {
                                        logger.e("MySDK_Billing", "Failed to receive payment confirmation: " + response);
                                    }
                                });
                                // The record is saved before the biller's payment starts, so an
                                // interrupted payment leaves a record that the local check of a
                                // later run picks up. The record's receipt ID is the order ID.
                                openPurchaseStorage.saveOpenPurchase(new OpenPurchaseStorage.OpenPurchase(preparedPayInfo.getOrderID(), response.getBillerName()));

                                logger.i("MySDK_Billing", "Opening biller payment");
                                biller.doBilling(preparedPayInfo, new Callback<BillerPurchaseResult, ErrorResponse>() {
                                    @Override
                                    public void onResponse(final BillerPurchaseResult billerPurchaseResult) {
                                        logger.i("MySDK_Billing", "Biller payment result: " + billerPurchaseResult.toString());
                                        OpenPurchaseResult paymentResultReport = new OpenPurchaseResult
                                                .Builder(billerPurchaseResult.getBiller(), billerPurchaseResult.getPayInfo().getOrderID(),
                                                billerPurchaseResult.getResultCode(), billerPurchaseResult.getVendorPayload()).build();

                                        logger.i("MySDK_Billing", "Sending paymentResultReport: " + paymentResultReport.toString());
                                        // Every biller outcome is reported, success or not. The
                                        // report's result is only logged and does not hold up the
                                        // steps below.
                                        BillingService.INSTANCE.reportPaymentResult(paymentResultReport, new Callback<OpenPurchaseResult, ErrorResponse>() {
                                            @Override
                                            public void onResponse(OpenPurchaseResult response) {
                                                logger.i("MySDK_Billing", "Reported payment successfully");
                                            }

                                            @Override
                                            public void onFailure(ErrorResponse response) {
                                                logger.e("MySDK_Billing", "Failed to report payment: " + response);
                                            }
                                        });

                                        if (billerPurchaseResult.getResultCode() == ResultCode.SUCCESS) {
                                            // After a successful biller payment, the code waits
                                            // 1000 ms for the push confirmation. If it arrived, it
                                            // is used; otherwise the listener is dropped and the
                                            // status is polled instead.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // remove both reads and clears the entry, so a given
                                                    // push result is handled at most once.
                                                    ServerPurchaseResult purchaseResult = purchaseResults.remove(preparedPayInfo.getOrderID());
                                                    if (purchaseResult != null) {
                                                        logger.i("MySDK_Billing", "payment confirmation push message received, start to handlePaymentConfirmation:");
                                                        handlePaymentConfirmation(biller, response, billerPurchaseResult, purchaseResult);
                                                    } else {
                                                        logger.i("MySDK_Billing", "payment confirmation push message NOT received, start to request purchase status");
                                                        BillingService.INSTANCE.unregisterPaymentConfirmationListener(preparedPayInfo.getOrderID());
                                                        BillingService.INSTANCE.requestPurchaseStatus(preparedPayInfo.getOrderID(),
                                                                new Callback<ServerPurchaseResult, ErrorResponse>() {
                                                                    @Override
                                                                    public void onResponse(ServerPurchaseResult result) {
                                                                        logger.i("MySDK_Billing", "Received purchase status: " + result.toString());
                                                                        handlePaymentConfirmation(biller, response, billerPurchaseResult, result);
                                                                    }

                                                                    @Override
                                                                    public void onFailure(ErrorResponse response) {
                                                                        logger.e("MySDK_Billing", "Failed to receive purchase status: " + response);
                                                                        // If the poll fails, the payment is reported FAILED.
                                                                        // The open-purchase record is left in storage, so a
                                                                        // later check can still settle the order.
                                                                        finishPaymentProcess();
                                                                        postBillingResult(new BillingResult.Builder(ResultCode.FAILED, preparedPayInfo).build());
                                                                    }
                                                                });
                                                    }
                                                }
                                            }, 1000);
                                        } else {
                                            // Any push result already stored for this order is
                                            // dropped, because this path never reads it.
                                            purchaseResults.remove(preparedPayInfo.getOrderID());
                                            // Passing false tells the biller to consume the
                                            // purchase as not delivered. The outcome is only
                                            // logged.
                                            biller.consume(false, billerPurchaseResult.getPayInfo(), new Callback<PayInfo, ErrorResponse>() {
                                                @Override
                                                public void onResponse(PayInfo response) {
                                                    logger.i("MySDK_Billing", "Biller failed, and biller.consume successful for purchase " + response);
                                                }

                                                @Override
                                                public void onFailure(ErrorResponse response) {
                                                    logger.e("MySDK_Billing", "Biller failed, and biller.consume failed for purchase " + billerPurchaseResult.getPayInfo() + ": " + response);
                                                }
                                            });
                                            // The record is removed before the result is posted,
                                            // so later checks do not revisit a payment that did
                                            // not go through.
                                            openPurchaseStorage.removeOpenPurchase(billerPurchaseResult.getPayInfo().getOrderID());
                                            finishPaymentProcess();
                                            // Only CANCELED is passed through unchanged. Every
                                            // other non-success code from the biller is reported
                                            // to the game as FAILED.
                                            ResultCode resultCode = billerPurchaseResult.getResultCode() == ResultCode.CANCELED ? ResultCode.CANCELED : ResultCode.FAILED;
                                            BillingResult br = new BillingResult.Builder(resultCode, billerPurchaseResult.getPayInfo()).build();
                                            postBillingResult(br);
                                        }

                                    }


                                    @Override
                                    public void onFailure(ErrorResponse response) {
                                        logger.e("MySDK_Billing", "Billing failed: " + response);
                                        // When the biller's payment call itself fails, the record
                                        // is removed and the game gets FAILED. No report is sent
                                        // to the server.
                                        openPurchaseStorage.removeOpenPurchase(preparedPayInfo.getOrderID());
                                        finishPaymentProcess();
                                        postBillingResult(new BillingResult.Builder(ResultCode.FAILED, preparedPayInfo).build());
                                    }
                                });
                            }

                            @Override
                            public void onFailure(ErrorResponse error) {
                                // Preparation failed after the biller had initialized. The result
                                // is built from the initial pay info, because there is no prepared
                                // order yet.
                                logger.e("MySDK_Billing", "Payment preparation failed: " + error.toString() + "\nPaymentPrepareInfo: " + response.toString());
                                BillingResult billingResult = new BillingResult.Builder(ResultCode.FAILED, payInfo).build();
                                finishPaymentProcess();
                                postBillingResult(billingResult);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorResponse response) {
                        BillingResult billingResult = new BillingResult.Builder(ResultCode.FAILED, payInfo).build();

                        finishPaymentProcess();
                        postBillingResult(billingResult);
                    }
                });
            }
        });
    }

    /**
     * Turns the server's verdict into the game's result. Status code 0 counts as confirmed, and
     * any other code counts as not confirmed.
     */
    private void handlePaymentConfirmation(final Biller biller, final PaymentInitialization response, final BillerPurchaseResult billerPurchaseResult, final ServerPurchaseResult serverPurchaseResult) {
        logger.i("MySDK_Billing", "The payment results are in!\nSDK result: " + billerPurchaseResult.toString() + "\nBackend result: " + serverPurchaseResult.toString());
        // The indicator is closed before either branch posts, so the game never sees a result
        // while the loading UI is still up.
        finishPaymentProcess();

        if (serverPurchaseResult.getStatusCode() == 0) {
            BillingResult br = new BillingResult.Builder(ResultCode.SUCCESS, billerPurchaseResult.getPayInfo())
                    .withVerification(serverPurchaseResult.getVerification())
                    .withGoodsGivenConfirmer(new GoodsGivenConfirmer() {
                        @Override
                        public void confirmGoodsGiven(PayInfo payInfo, GoodsConfirmResultCallback callback) {
                            // Nothing below runs until the game calls confirmGoodsGiven. From then
                            // on the steps run in order: biller consume, server consume, storage
                            // mark, spending registration, goods confirm request.
                            biller.consume(true, payInfo, new Callback<PayInfo, ErrorResponse>() {
                                @Override
                                public void onResponse(PayInfo response) {
                                    logger.i("MySDK_Billing", "Biller successful, Server confirmed, and biller.consume successful for purchase: " + response);
                                }

                                @Override
                                public void onFailure(ErrorResponse response) {
                                    logger.e("MySDK_Billing", "Biller successful, Server confirmed, and biller.consume failed for orderId (" + payInfo.getOrderID() + ") : " + response);
                                }
                            });
                            BillingService.INSTANCE.consumePurchase(response.getBillerName(), payInfo.getOrderID());
                            // The record is marked goods given but stays in storage. Later checks
                            // see the mark and skip the order.
                            openPurchaseStorage.setOpenPurchaseGoodsGiven(response.getBillerName(), payInfo.getOrderID());
                            // The spend is counted against the anti-addiction limits only here,
                            // after the game confirms delivery, not when the server confirms
                            // payment.
                            AntiAddictionManager.INSTANCE.registerPurchase(billerPurchaseResult.getPayInfo().getIAPInfo().getAmountFen(), billerPurchaseResult.getPayInfo().getIAPInfo().getName(), billerPurchaseResult.getPayInfo().getCustomID(), billerPurchaseResult.getPayInfo().getIAPInfo().getDesc());
                            GoodsConfirmVendorParamsProvider goodsConfirmVendorParamsProvider = goodsConfirmVendorParamsProvidersForBillers.get(biller.getBillerName());
                            // Vendor params come from the provider registered under this biller's
                            // name, or are null if there is none. The request parameters are
                            // always null from this class.
                            sendGoodsConfirmRequest(biller.getBillerName(), payInfo.getOrderID(), null, goodsConfirmVendorParamsProvider != null ? goodsConfirmVendorParamsProvider.getGoodsConfirmVendorParams(payInfo) : null, callback);
                        }
                    }).build();
            postBillingResult(br);
        } else {
            biller.consume(false, billerPurchaseResult.getPayInfo(), new Callback<PayInfo, ErrorResponse>() {
                @Override
                public void onResponse(PayInfo response) {
                    logger.i("MySDK_Billing", "Biller suceessful, Server NOT confirmed, and biller.consume successful for purchase " + response);
                    // The record is removed only once the biller's consume succeeds. If consume
                    // fails, the record stays and a later check asks the server about it again.
                    openPurchaseStorage.removeOpenPurchase(billerPurchaseResult.getPayInfo().getOrderID());
                }

                @Override
                public void onFailure(ErrorResponse response) {
                    logger.e("MySDK_Billing", "Biller suceessful, Server NOT confirmed, and biller.consume failed for purchase " + billerPurchaseResult.getPayInfo() + ": " + response);
                }
            });

            BillingResult br = new BillingResult.Builder(ResultCode.FAILED, billerPurchaseResult.getPayInfo()).build();
            postBillingResult(br);
        }
    }

    /**
     * A one-shot completion signal with no result. The checks chain on it, so that each step
     * starts only after the previous one has called onComplete.
     */
    private interface OpenPaymentCheckCallback {
        void onComplete();
    }

    /**
     * Walks the stored records one at a time. The anonymous callback passes itself as the next
     * continuation, so a record's server query starts only after the previous one completed. An
     * empty list completes at once.
     */
    private void checkLocalOpenPurchases(final Biller biller, final OpenPaymentCheckCallback callback) {

        List<OpenPurchaseStorage.OpenPurchase> openPurchases = openPurchaseStorage.getOpenPurchasesForBiller(biller.getBillerName());
        logger.i("MySDK_Billing", "Locally stored open purchases: " + openPurchases.size());

        Iterator<OpenPurchaseStorage.OpenPurchase> it = openPurchases.iterator();
        if (it.hasNext()) {
            checkLocalOpenPurchase(it.next(), new OpenPaymentCheckCallback() {
                @Override
                public void onComplete() {
                    if (it.hasNext()) {
                        checkLocalOpenPurchase(it.next(), this);
                    } else {
                        callback.onComplete();
                    }
                }
            });
        } else {
            callback.onComplete();
        }
    }

    /**
     * Asks the server about one locally stored record and, if the server reports status 0, posts a
     * success for it again. A non-zero status posts nothing and leaves the record in place.
     */
    private void checkLocalOpenPurchase(final OpenPurchaseStorage.OpenPurchase openPurchase, final OpenPaymentCheckCallback callback) {

        // A record already marked goods given, or already posted from the biller's report, is
        // skipped without a server call and is left in storage.
        boolean goodsGiven = openPurchaseStorage.checkOpenPurchaseGoodsGivenStatus(openPurchase.getReceiptId());

        if (goodsGiven || postedOpenPurchases.contains(openPurchase.getReceiptId())) {
            logger.w("MySDK_Billing", "checkLocalOpenPurchase: found open purchase that has already been consumed: " + openPurchase.getReceiptId());
            callback.onComplete();
            return;
        }
        // Local records are queried by receipt ID, which is the order ID saved when the payment
        // started.
        BillingService.INSTANCE.requestPurchaseStatus(openPurchase.getReceiptId(), new Callback<ServerPurchaseResult, ErrorResponse>() {
            @Override
            public void onFailure(ErrorResponse response) {
                logger.e("MySDK_Billing", "Failed to check open purchase " + openPurchase + ": " + response);
                callback.onComplete();
            }

            @Override
            public void onResponse(final ServerPurchaseResult serverPurchaseResult) {
                if (serverPurchaseResult.getStatusCode() == 0) {
                    logger.i("MySDK_Billing", "Open purchase deemed successful, sending result to game");
                    BillingResult billingResult = new BillingResult.Builder(ResultCode.SUCCESS, serverPurchaseResult.getPayInfo())
                            .withVerification(serverPurchaseResult.getVerification())
                            .withGoodsGivenConfirmer(new GoodsGivenConfirmer() {
                                @Override
                                public void confirmGoodsGiven(PayInfo payInfo, GoodsConfirmResultCallback callback) {
                                    // A record with an empty biller name is only removed when the
                                    // game confirms. Nothing is consumed or registered for it, and
                                    // the callback hears a failure, as for a biller not registered.
                                    if (!openPurchase.getBiller().isEmpty()) {
                                        // Only confirm when the purchase's biller is still registered
                                        for (Biller biller : billers) {
                                            // The record's biller name is matched against the
                                            // registered billers. The first match handles the
                                            // confirmation and returns, so the failure below is
                                            // reached only when no biller matches.
                                            if (biller.getBillerName().equals(openPurchase.getBiller())) {
                                                biller.consume(true, payInfo, new Callback<PayInfo, ErrorResponse>() {
                                                    @Override
                                                    public void onResponse(PayInfo resposne) {
                                                        logger.i("MySDK_Billing", "checkLocalOpenPurchase, biller.consume successful for purchase: " + resposne);
                                                    }

                                                    @Override
                                                    public void onFailure(ErrorResponse response) {
                                                        logger.e("MySDK_Billing", "checkLocalOpenPurchase, biller.consume failed for orderId (" + payInfo.getOrderID() + ") : " + response);
                                                    }
                                                });
                                                // Server consume and the goods-given mark use the
                                                // record's stored biller name and receipt ID, not
                                                // the values carried in the posted pay info.
                                                BillingService.INSTANCE.consumePurchase(openPurchase.getBiller(), openPurchase.getReceiptId());
                                                openPurchaseStorage.setOpenPurchaseGoodsGiven(openPurchase.getBiller(), openPurchase.getReceiptId());
                                                AntiAddictionManager.INSTANCE.registerPurchase(serverPurchaseResult.getPayInfo().getIAPInfo().getAmountFen(), serverPurchaseResult.getPayInfo().getIAPInfo().getName(), serverPurchaseResult.getPayInfo().getCustomID(), serverPurchaseResult.getPayInfo().getIAPInfo().getDesc());
                                                GoodsConfirmVendorParamsProvider goodsConfirmVendorParamsProvider = goodsConfirmVendorParamsProvidersForBillers.get(biller.getBillerName());
                                                // Here callback is the game's
                                                // GoodsConfirmResultCallback parameter, which
                                                // shadows the check's completion callback.
                                                sendGoodsConfirmRequest(biller.getBillerName(), payInfo.getOrderID(), null, goodsConfirmVendorParamsProvider != null ? goodsConfirmVendorParamsProvider.getGoodsConfirmVendorParams(payInfo) : null, callback);
                                                return;
                                            }
                                        }
                                        // The record stays in storage unmarked, so the next check
                                        // queries the server and posts it again.
                                        callback.onFailure(-1, "Biller " + openPurchase.getBiller() + " is not registered");
                                    } else {
                                        // Records with no biller name are removed as soon as the
                                        // game confirms. Nothing is consumed or registered for
                                        // them.
                                        openPurchaseStorage.removeOpenPurchase(serverPurchaseResult.getPayInfo().getOrderID());
                                        callback.onFailure(-1, "The open purchase has no biller");
                                    }
                                }
                            }).build();

                    postBillingResult(billingResult);
                }

                // This runs right after posting, whatever the status, so the next record's query
                // does not wait for the game to confirm goods.
                callback.onComplete();
            }
        });
    }

    /**
     * Removing the entry ends the active check, so the next checkOpenPurchases call for this
     * biller starts a new one. The waiting callbacks run in the order they were added, starting
     * with the one from the call that started the check.
     */
    private void notifyOpenPurchasesChecked(Biller biller) {
        List<OpenPaymentCheckCallback> callbacks = openPurchaseChecks.remove(biller);

        if (callbacks == null) {
            return;
        }

        for (OpenPaymentCheckCallback callback : callbacks) {
            callback.onComplete();
        }
    }

    /**
     * Adds the callback to the biller's waiting list whether or not a check is running; the same
     * instance is not added twice. It returns true only if a check was already running. For
     * example, the first call creates [cb1] and returns false; a second call during that check
     * adds cb2 and returns true; when the check ends, both cb1 and cb2 run.
     */
    private boolean isOpenPurchasesCheckActive(Biller biller, OpenPaymentCheckCallback callback) {
        boolean active = true;
        if (!openPurchaseChecks.containsKey(biller)) {
            active = false;

            openPurchaseChecks.put(biller, new ArrayList<OpenPaymentCheckCallback>());
        }

        List<OpenPaymentCheckCallback> callbacks = openPurchaseChecks.get(biller);

        if (callbacks != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }

        return active;
    }

    /**
     * One check per biller at a time. Biller-reported purchases are handled first, then the local
     * records, then every waiting callback is released.
     */
    private void checkOpenPurchases(final Biller biller, final OpenPaymentCheckCallback callback) {
        if (isOpenPurchasesCheckActive(biller, callback)) {
            logger.w("MySDK_Billing", "Open purchases check active, won't continue with new open purchase check");
            return;
        }

        logger.i("MySDK_Billing", "Going to check open purchases for biller: " + biller.getBillerName());
        biller.checkOpenPurchases(new Callback<List<OpenPurchaseResult>, ErrorResponse>() {
            @Override
            public void onResponse(List<OpenPurchaseResult> response) {
                logger.i("MySDK_Billing", "Biller " + biller.getClass().getSimpleName() + " reported open payments: " + response);

                // The biller's reported purchases are handled one after another. When the last one
                // completes, the local records are checked, and only after that are the waiters
                // notified.
                Iterator<OpenPurchaseResult> it = response.iterator();
                if (it.hasNext()) {

                    checkOpenPurchase(openPurchaseStorage, it.next(), new OpenPaymentCheckCallback() {
                        @Override
                        public void onComplete() {
                            if (it.hasNext()) {
                                // The continuation passes itself on, and each purchase gets
                                // reportAndRetry set to true on its first attempt.
                                checkOpenPurchase(openPurchaseStorage, it.next(), this, true);
                            } else {
                                checkLocalOpenPurchases(biller, new OpenPaymentCheckCallback() {
                                    @Override
                                    public void onComplete() {
                                        notifyOpenPurchasesChecked(biller);
                                    }
                                });
                            }
                        }
                    }, true);


                } else {
                    checkLocalOpenPurchases(biller, new OpenPaymentCheckCallback() {
                        @Override
                        public void onComplete() {
                            notifyOpenPurchasesChecked(biller);
                        }
                    });
                }
            }

            // A purchase already marked goods given is consumed as delivered without a server
            // query. Otherwise the server decides: status 0 reposts a success, and any other
            // status consumes the purchase as not delivered.
            private void checkOpenPurchase(final OpenPurchaseStorage openPurchaseStorage, final OpenPurchaseResult open,
                                           final OpenPaymentCheckCallback openPaymentCheckCallback, final boolean reportAndRetry) {
                boolean goodsGiven = openPurchaseStorage.checkOpenPurchaseGoodsGivenStatus(open.getReceiptId());

                if (!goodsGiven) {
                    // Biller-reported purchases are looked up by biller name and channel
                    // transaction number, not by the order ID used for local records.
                    BillingService.INSTANCE.requestPurchaseStatus(biller.getBillerName(), open.getChannelTransNo(), new Callback<ServerPurchaseResult, ErrorResponse>() {
                        @Override
                        public void onResponse(final ServerPurchaseResult paymentResult) {
                            logger.i("MySDK_Billing", "Received PaymentResultNotification: " + paymentResult);

                            if (paymentResult.getStatusCode() == 0) {
                                BillingResult billingResult = new BillingResult.Builder(ResultCode.SUCCESS, paymentResult.getPayInfo())
                                        .withVerification(paymentResult.getVerification())
                                        .withGoodsGivenConfirmer(new GoodsGivenConfirmer() {
                                            @Override
                                            public void confirmGoodsGiven(PayInfo payInfo, GoodsConfirmResultCallback callback) {
                                                // These purchases are consumed through the consumer
                                                // the biller attached to its report, rather than
                                                // through Biller.consume.
                                                open.getConsumer().consume(true);
                                                BillingService.INSTANCE.consumePurchase(open.getBiller(), open.getReceiptId());
                                                openPurchaseStorage.setOpenPurchaseGoodsGiven(open.getBiller(), open.getReceiptId());
                                                GoodsConfirmVendorParamsProvider goodsConfirmVendorParamsProvider = goodsConfirmVendorParamsProvidersForBillers.get(biller.getBillerName());
                                                sendGoodsConfirmRequest(biller.getBillerName(), payInfo.getOrderID(), null, goodsConfirmVendorParamsProvider != null ? goodsConfirmVendorParamsProvider.getGoodsConfirmVendorParams(payInfo) : null, callback);
                                                AntiAddictionManager.INSTANCE.registerPurchase(paymentResult.getPayInfo().getIAPInfo().getAmountFen(), paymentResult.getPayInfo().getIAPInfo().getName(), paymentResult.getPayInfo().getCustomID(), paymentResult.getPayInfo().getIAPInfo().getDesc());
                                            }
                                        }).build();

                                // The receipt ID is recorded before posting, so the local pass
                                // that follows for the same order skips it and no second success
                                // is posted.
                                postedOpenPurchases.add(open.getReceiptId());
                                postBillingResult(billingResult);
                            } else {
                                // A non-zero status consumes the purchase as not delivered and
                                // posts nothing. The local record, if there is one, is left for
                                // the local pass.
                                open.getConsumer().consume(false);
                            }

                            openPaymentCheckCallback.onComplete();
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {
                            logger.e("MySDK_Billing", "Purchase status request failed: " + response);

                            // Only unknown-order triggers a retry, and only once: unknown order,
                            // then report the payment, then after 3000 ms query again with
                            // reportAndRetry false. A second unknown order is skipped. Any other
                            // error is skipped straight away.
                            if (response.getErrCode() == BillingErrorCode.UNKNOWN_ORDER.getErrCode()) {
                                if (reportAndRetry) {
                                    logger.e("MySDK_Billing", "Backend reported unknown-order, going to try reporting the payment and retry...");
                                    BillingService.INSTANCE.reportPaymentResult(open, new Callback<OpenPurchaseResult, ErrorResponse>() {
                                        @Override
                                        public void onResponse(OpenPurchaseResult response) {
                                            logger.i("MySDK_Billing", "Re-reporting unknown payment successful, retrying requesting purchase status...");
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The retry keeps the same continuation, so the
                                                    // chain moves on only after the retried query
                                                    // finishes.
                                                    checkOpenPurchase(BillerManager.this.openPurchaseStorage, open, openPaymentCheckCallback, false);
                                                }
                                            }, 3000);
                                        }

                                        @Override
                                        public void onFailure(ErrorResponse response) {
                                            logger.e("MySDK_Billing", "Failed to re-report unknown order: " + response.toString());
                                            openPaymentCheckCallback.onComplete();
                                        }
                                    });
                                } else {
                                    logger.e("MySDK_Billing", "Tried to report and still got unknown-order, skipping");
                                    openPaymentCheckCallback.onComplete();
                                }
                            } else {
                                logger.i("MySDK_Billing", "Not unknown-order, skipping");
                                openPaymentCheckCallback.onComplete();
                            }
                        }
                    });
                } else {
                    open.getConsumer().consume(true);
                    openPaymentCheckCallback.onComplete();
                }

            }

            @Override
            public void onFailure(ErrorResponse response) {
                logger.e("MySDK_Billing", "Failed to check open purchases: " + response);
                // If the biller cannot list its open purchases, the local records are not checked
                // in this round. The waiting callbacks are still released, so a payment that was
                // waiting goes ahead.
                notifyOpenPurchasesChecked(biller);
            }
        });
    }

    private void finishPaymentProcess() {
        paymentProcessListener.onFinish();
    }

    private long getTimeStamp() {
        // -1 marks a timestamp taken before server time was available.
        if (ServerTime.isInitialized()) {
            return ServerTime.getUTC();
        }
        return -1;
    }

    private void postBillingResult(final BillingResult billingResult) {

        // Any result other than SUCCESS clears the stored preferred biller, so the next
        // multi-biller dialog opens with no biller preselected.
        if (billingResult.getResultCode() != ResultCode.SUCCESS) {
            unsetPreferredBiller();
        }

        // Results are delivered inside the main activity. The null check is repeated there because
        // the callback is read when the task runs.
        MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
            @Override
            public void execute(Activity activity) {
                if (payCallback != null) {
                    payCallback.onBillingResult(billingResult);
                }
            }
        });
    }

    @Nullable
    private Biller getPreferredBiller() {
        // The stored name is matched against the billers registered now. A name with no match is
        // erased, so the error is logged only once.
        String billerName = Settings.INSTANCE.getPrefs().getString(Config.PREFERRED_BILLER.key(), null);

        if (billerName != null) {
            logger.i("MySDK_Billing", "Currently set preferred biller: " + billerName);

            for (Biller biller : billers) {
                if (billerName.equals(biller.getBillerName())) {
                    return biller;
                }
            }
            logger.e("MySDK_Billing", "Preferred biller not found in list of billers: " + billerName);
            unsetPreferredBiller();
            return null;
        }
        return null;
    }

    private void setPreferredBiller(@NonNull Biller biller) {
        // apply writes the preference asynchronously, so this call does not block the dialog
        // callback it runs in.
        Settings.INSTANCE.getPrefs().edit().putString(Config.PREFERRED_BILLER.key(), biller.getBillerName()).apply();
        logger.i("MySDK_Billing", "Preferred biller set to " + biller);
    }

    private void unsetPreferredBiller() {
        Settings.INSTANCE.getPrefs().edit().remove(Config.PREFERRED_BILLER.key()).apply();
        logger.i("MySDK_Billing", "Preferred biller unset");
    }

    /**
     * A thin pass-through to the goods confirm handler. Every caller in this class passes null
     * request parameters.
     */
    private void sendGoodsConfirmRequest(String billerName, String orderId, JSONObject requestParameters, JSONObject goodsConfirmVendorParams, GoodsConfirmResultCallback goodsConfirmResultCallback) {
        goodsConfirmHandler.makeRequest(billerName, orderId, requestParameters, goodsConfirmVendorParams, goodsConfirmResultCallback);
    }
}
