/*
 * Shared base of the anti-addiction modes: it holds the player's age, the age limit and the
 * playtime counter, and applies the rules on spending, play windows and forced exit. init must run
 * first: it builds the PlaytimeHandler, reads the age limit, prepares AntiAddictionStorage and
 * requests server settings, whose listener stores prompt texts and the playtime refresh rate. A
 * subclass's startAntiAddictionSession sets mAge and then calls applyRules. That call either ends
 * the app through exitApp with an exit dialog, or shows the identification prompt and starts the
 * playtime count.
 */
package com.talrator.mysdk.core.antiaddiction;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.talrator.mysdk.api.analytics.AnalyticsEvent;
import com.talrator.mysdk.api.antiaddiction.StorePromptDialogData;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.analytics.AnalyticsManager;
import com.talrator.mysdk.core.antiaddiction.api.AntiAddictionRequest;
import com.talrator.mysdk.core.antiaddiction.api.AntiAddictionService;
import com.talrator.mysdk.core.antiaddiction.rid.RIDCheckDialog;
import com.talrator.mysdk.core.app.ForegroundActivityExecutor;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.login.LoginData;
import com.talrator.mysdk.core.login.LoginManager;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.ServerTime;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;
import com.talrator.mysdk.core.util.ResourceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AntiAddictionMode {

    /**
     * Static, so it is shared by all instances and holds a logger named after the class whose init
     * ran last.
     */
    protected static Logger logger;
    protected static final String TAG = "MySDK_AntiAddiction";

    public static final int EXIT_REASON_UNDERAGE = 0;
    public static final int EXIT_REASON_TIME_OVER = 1;

    /**
     * -1 means no age is known yet. startGame refuses to start while it is negative, and both
     * spending methods treat it as a child under 8.
     */
    protected int mAge = -1;
    /**
     * Read from Settings in init; ages at or above it pass isAboveAgeLimit.
     */
    protected int mAgeLimit = 0;
    private PlaytimeHandler mPlaytimeHandler = null;

    protected RIDCheckDialog mRidCheckDialog = null;
    private String mRid;
    private String mName;

    /**
     * Set by the first showAppExitDialog call and never cleared in this class, so at most one exit
     * dialog appears per mode instance.
     */
    private boolean mExitAppDialogShown = false;

    protected void init(final Context context) {
        logger = Logger.getLogger(this.getClass().getName());
        mPlaytimeHandler = new PlaytimeHandler(context);
        mAgeLimit = Settings.INSTANCE.getPrefs().getInt(Config.ANTI_ADDICTION_AGE_LIMIT.key(),
                (Integer) Config.ANTI_ADDICTION_AGE_LIMIT.defValue());
        AntiAddictionStorage.INSTANCE.init(context);

        // The settings fetch gets one retry, so a 500 reply leads to at most two attempts in
        // total.
        AntiAddictionRequest request = AntiAddictionRequest.create(AntiAddictionService.SETTINGS, AntiAddictionRequest.REQUEST_TYPE_SETTINGS, new SettingsRequestListener());
        request.setRetryCount(1);
        request.execute();
    }

    public abstract void startAntiAddictionSession(LoginData loginData, Callback<Boolean, ErrorResponse> sessionResultCallback);

    public abstract void registerPurchase(int amountInFens, String productId, String productName, String merchantReference);

    protected void setPlaytimeListener(PlaytimeHandler.Listener playtimeListener) {
        mPlaytimeHandler.setListener(playtimeListener);
    }

    /**
     * Monthly budget by age band: under 8 gets 0, 8 to 15 get 20000 minus this month's spending,
     * 16 and 17 get 40000 minus it, and adults get Integer.MAX_VALUE. For example, a 15-year-old
     * who has spent 5000 this month gets 15000. The result goes negative if spending is already
     * past the band's amount.
     */
    protected int getRemainingBalanceInFens() {
        if (mAge < 8) {
            logger.i(TAG, "getRemainingBalanceInFens() Player is under 8 and remaining balance is 0");
            return 0;
        }
        if (mAge < 16) {
            logger.i(TAG, "getRemainingBalanceInFens() Player is under 17 and remaining balance is " + (20000 - getUserMonthlyPurchaseAmount()));
            return 20000 - getUserMonthlyPurchaseAmount();
        }
        if (mAge < 18) {
            logger.i(TAG, "getRemainingBalanceInFens() Player is under 18 and remaining balance is " + (40000 - getUserMonthlyPurchaseAmount()));
            return 40000 - getUserMonthlyPurchaseAmount();
        }
        logger.i(TAG, "getRemainingBalanceInFens() Remaining balance is: " + Integer.MAX_VALUE);
        return Integer.MAX_VALUE;
    }

    /**
     * Per-payment cap from the same age bands, in fens: 0 under 8, 5000 for 8 to 15, 10000 for 16
     * and 17, and Integer.MAX_VALUE for adults.
     */
    protected int getUserMaxSinglePaymentAmountInFens() {
        if (mAge < 8) {
            logger.i(TAG, "getUserMaxSinglePaymentAmountInFens() Player is under 8. Max single purchase is 0 fens");
            return 0;
        }
        if (mAge < 16) {
            logger.i(TAG, "getUserMaxSinglePaymentAmountInFens() Player is under 16. Max single purchase is 5000 fens");
            return 5000;
        }
        if (mAge < 18) {
            logger.i(TAG, "getUserMaxSinglePaymentAmountInFens() Player is under 18. Max single purchase is 10000 fens");
            return 10000;
        }
        logger.i(TAG, "getUserMaxSinglePaymentAmountInFens() Player is adult. Max single purchase is: " + Integer.MAX_VALUE);
        return Integer.MAX_VALUE;
    }

    /**
     * Reads the player's stored monthly total. If the stored timestamp lies in a different month
     * from the current China time, it first resets the total to 0 with the current time, so the
     * first read in a new month returns 0 and restarts the stamp.
     */
    protected static int getUserMonthlyPurchaseAmount() {
        final String playerId = getCurrentPlayerId();
        long currentTime = getCurrentTimeMilliseconds();
        long monthTimestamp = AntiAddictionStorage.INSTANCE.getMonthlyPurchaseAmountTime(playerId, currentTime);
        if (!TimeUtils.isSameMonth(monthTimestamp, currentTime)) {
            AntiAddictionStorage.INSTANCE.setMonthlyPurchaseAmount(playerId, 0, currentTime);
        }
        return AntiAddictionStorage.INSTANCE.getMonthlyPurchaseAmount(playerId);
    }

    /**
     * Adds deltaInFens to the stored total as read, without a month check, and stamps the sum with
     * the current China time.
     */
    protected static void updateMonthlyPurchaseAmount(int deltaInFens) {
        final String playerId = getCurrentPlayerId();
        int amount = AntiAddictionStorage.INSTANCE.getMonthlyPurchaseAmount(playerId);
        long time = getCurrentTimeMilliseconds();
        logger.i(TAG, "updateMonthlyPurchaseAmount() adding " + deltaInFens + " fens to player's monthly purchase amount "+ amount);
        AntiAddictionStorage.INSTANCE.setMonthlyPurchaseAmount(playerId, amount + deltaInFens, time);
    }

    protected static String getCurrentPlayerId() {
        // Needs a logged-in player, since the id comes from LoginManager's current login info; all
        // monthly purchase storage is keyed by it.
        return LoginManager.INSTANCE.getLoginInfo().getPlayerID();
    }

    protected static long getCurrentTimeMilliseconds() {
        // Month checks and purchase timestamps all use this China time from ServerTime.
        return ServerTime.getChinaTime();
    }

    protected boolean isAdult() {
        return (mAge >= 18);
    }

    protected boolean isAboveAgeLimit() {
        return (mAge >= mAgeLimit);
    }

    protected boolean isPlayingAllowed() {
        if (isAdult()) {
            // Adults are always allowed to play
            return true;
        }

        if (!isAboveAgeLimit()) {
            // Minors below local age limit are not allowed to play
            return false;
        }

        // Minors at or above the limit may play only from 20:00 to 20:59 China time on a Friday,
        // Saturday, Sunday or holiday. For example, Friday 20:30 returns true, while Thursday
        // 20:30 or Saturday 21:05 return false.
        boolean isHoliday = ServerTime.isHoliday();
        Calendar calendar = ServerTime.getCalendarChina();
        int dow = calendar.get(Calendar.DAY_OF_WEEK); //1=sun, 7=sat
        int hod = calendar.get(Calendar.HOUR_OF_DAY);
        logger.i(TAG, "Local check: Day of week is " + dow);
        logger.i(TAG, "Local check: Is holiday? " + isHoliday);
        logger.i(TAG, "Local check: What time is it? " + hod + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
        if (hod == 20 && (isHoliday || dow == Calendar.FRIDAY || dow == Calendar.SATURDAY || dow == Calendar.SUNDAY)) {
            logger.i(TAG, "Local check: Minor is allowed to play. Dow: " + dow + ", Holiday? " + isHoliday + ", hod: " + hod);
            return true;
        }

        return false;
    }

    protected long getRemainingPlayTime() {
        if (isAdult()) {
            // Adults are always allowed to play
            return Long.MAX_VALUE;
        }

        if (!isPlayingAllowed()) {
            // Minors are not allowed to play right now
            return 0;
        }

        // Time left until 20:59:59 China time
        Calendar calendar = ServerTime.getCalendarChina();
        long currentTime = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Only hour, minute and second are replaced, so the milliseconds cancel out: at 20:15:00
        // this gives 44 min 59 s, or 2,699,000 ms. The result is clamped to 0 because the calendar
        // is read again after isPlayingAllowed and may already be past 20:59:59.
        long remainingMillis = calendar.getTimeInMillis() - currentTime;
        return (remainingMillis > 0 ? remainingMillis : 0);
    }

    protected void startGame() {
        // A session that never set mAge leaves it at -1, and the playtime count then stays off.
        if (mAge < 0) {
            logger.w(TAG, "startGame() invalid age=" + mAge + " authentication isn't completed");
            return;
        }

        mPlaytimeHandler.startGame();
    }

    /**
     * The base rules, once a subclass has identified the player: below the age limit the UNDERAGE
     * exit dialog, outside the play window the TIME_OVER one, and the callback hears false;
     * otherwise a newly identified minor gets the identification prompt, the playtime count
     * starts, and the callback hears true.
     */
    protected void applyRules(boolean newlyIdentified, Callback<Boolean, ErrorResponse> sessionResultCallback) {
        // The age limit is checked before the play window, so an underage player gets the UNDERAGE
        // dialog rather than TIME_OVER. In both exit cases the callback receives
        // onResponse(false), never onFailure.
        if (!isAboveAgeLimit()) {
            exitApp(EXIT_REASON_UNDERAGE);
            sessionResultCallback.onResponse(false);
        } else if (!isPlayingAllowed()) {
            exitApp(EXIT_REASON_TIME_OVER);
            sessionResultCallback.onResponse(false);
        } else {
            if (newlyIdentified) {
                showIdentificationCompletedDialog();
            }
            startGame();
            sessionResultCallback.onResponse(true);
        }
    }

    /**
     * The playtime check of the modes that decide on the device: play ends when the window closes.
     */
    protected void endPlayWhenTimeRunsOut() {
        // Each tick re-evaluates getRemainingPlayTime, which is 0 outside the window and
        // Long.MAX_VALUE for adults, so adults never exit here. Repeated exitApp calls still show
        // only one dialog because of mExitAppDialogShown.
        setPlaytimeListener(new PlaytimeHandler.Listener() {
            @Override
            public void onPlaytimeTick() {
                if (getRemainingPlayTime() <= 0) {
                    exitApp(EXIT_REASON_TIME_OVER);
                }
            }
        });
    }

    protected void stopGame() {
        logger.i(TAG, "stopGame()");
        mPlaytimeHandler.stopGame();
    }

    protected void exitApp(int reason) {
        // Stops the playtime count first, and does so on every call, even when the dialog guard
        // then returns early.
        stopGame();
        showAppExitDialog(reason);
    }

    protected void showAppExitDialog(int reason) {
        if (mExitAppDialogShown) {
            return;
        }
        mExitAppDialogShown = true;

        // A reason other than the two constants shows nothing, yet the flag has already been set.
        if (reason == EXIT_REASON_TIME_OVER) {
            showTimeOverDialog();
        }
        else if (reason == EXIT_REASON_UNDERAGE) {
            showUnderageDialog();
        }
    }

    private void showTimeOverDialog() {
        // Runs on the foreground activity's UI thread. Each text falls back to a bundled string
        // when storage has no prompt for this id and age.
        ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
            @Override
            public void execute(final Activity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String id = DialogDataId.DAILY_GAME_TIME_DEPLETION_PROMPT.getId();
                        AntiAddictionStorage.Prompt promptData = AntiAddictionStorage.INSTANCE.getPromptDataById(id, mAge);
                        AntiAddictionAlertDialog.showInActivity(activity,
                                promptData != null ? promptData.getTitle() : ResourceProvider.INSTANCE.getString(R.string.my_aa_dialog_title),
                                promptData != null ? promptData.getBody() : ResourceProvider.INSTANCE.getString(R.string.my_aa_dialog_msg_max_playtime_reached),
                                promptData != null ? promptData.getButton() : ResourceProvider.INSTANCE.getString(R.string.my_aa_btn_confirm),
                                new AntiAddictionAlertDialog.ResultCallback() {
                                    @Override
                                    public void onResult() {
                                        // Closes the task's activities and then ends the process,
                                        // so confirming the dialog leaves the game.
                                        activity.finishAffinity();
                                        System.exit(0);
                                    }
                                });
                    }
                });
            }
        });
    }

    private void showUnderageDialog() {
        // Reports the age-limit failure to analytics before the dialog appears; the body string is
        // formatted with mAgeLimit.
        AnalyticsManager.INSTANCE.notifyEvent(new AnalyticsEvent(
                "ANTIADDICTION",
                "mysdk",
                new HashMap<String, Object>(){
                    {
                        put("state", "failure");
                        put("reason", "age-limit");
                    }
                }));

        AntiAddictionAlertDialog.showInForegroundActivity(
                ResourceProvider.INSTANCE.getString(R.string.my_aa_dialog_msg_underage_not_allowed_title),
                String.format(ResourceProvider.INSTANCE.getString(R.string.my_aa_dialog_msg_underage_not_allowed_body), mAgeLimit),
                ResourceProvider.INSTANCE.getString(R.string.my_aa_dialog_msg_underage_not_allowed_button),
                new AntiAddictionAlertDialog.ResultCallback() {
                    @Override
                    public void onResult() {
                        // Unlike the time-over dialog, this ends the process without finishing the
                        // activities first.
                        System.exit(0);
                    }
                });
    }

    protected void dismissRidCheckDialog() {
        if (mRidCheckDialog != null) {
            mRidCheckDialog.dismiss();
        }
        // Cleared in every case, so later calls see no dialog until showRidCheckDialog creates a
        // new one on the UI thread.
        mRidCheckDialog = null;
    }

    protected void showRidCheckDialog(final RIDCheckDialog.ResultCallback resultCallback) {
        ForegroundActivityExecutor.INSTANCE.executeInActivity(new ForegroundActivityExecutor.Task() {
            @Override
            public void execute(final Activity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog opens prefilled with the last rid and name entered. Each
                        // result is kept in mRid and mName before resultCallback, if there is one,
                        // is told.
                        mRidCheckDialog = new RIDCheckDialog(activity, mRid, mName, new RIDCheckDialog.ResultCallback() {
                            @Override
                            public void onResult(String rid, String name) {
                                mRid = rid;
                                mName = name;
                                if (resultCallback != null) {
                                    resultCallback.onResult(rid, name);
                                }
                            }
                        });
                        mRidCheckDialog.show();
                    }
                });
            }
        });
    }

    protected void showStorePromptDialog() {
        // Adults get no store prompt. A minor's prompt is looked up by age, and a missing entry is
        // only logged.
        if (isAdult()) {
            return;
        }

        String dialogDataId = DialogDataId.STORE_ENTER_PROMPT.getId();
        AntiAddictionStorage.Prompt promptData = AntiAddictionStorage.INSTANCE.getPromptDataById(dialogDataId, mAge);
        if (promptData != null) {
            AntiAddictionAlertDialog.showInForegroundActivity(promptData.getTitle(), promptData.getBody(), promptData.getButton(), null);
        }
        else {
            logger.e(TAG, "showStorePromptDialog() prompt data not found for dialog id: " + dialogDataId);
        }
    }

    /**
     * Returns null both for adults and when no prompt is stored.
     */
    protected StorePromptDialogData getStorePromptDialogData() {
        if (isAdult()) {
            return null;
        }

        String dialogDataId = DialogDataId.STORE_ENTER_PROMPT.getId();
        AntiAddictionStorage.Prompt promptData = AntiAddictionStorage.INSTANCE.getPromptDataById(dialogDataId, mAge);
        StorePromptDialogData dialogData = null;
        if (promptData != null) {
            // The texts are passed in title, button, body order.
            dialogData = new StorePromptDialogData(promptData.getTitle(), promptData.getButton(), promptData.getBody());
        }
        return dialogData;
    }

    protected void showIdentificationCompletedDialog() {
        if (isAdult()) {
            return;
        }

        String dialogDataId = DialogDataId.PLAYER_IDENTIFICATION_COMPLETED_PROMPT.getId();
        AntiAddictionStorage.Prompt promptData = AntiAddictionStorage.INSTANCE.getPromptDataById(dialogDataId, mAge);
        if (promptData != null) {
            // Shown in the main activity rather than the foreground one, unlike the other prompts
            // in this class.
            AntiAddictionAlertDialog.showInMainActivity(promptData.getTitle(), promptData.getBody(), promptData.getButton(), null);
        }
        else {
            logger.e(TAG, "showIdentificationCompletedDialog() prompt data not found for dialog id: " + dialogDataId);
        }
    }

    /**
     * Uses the bundled network-error texts and a retry button; resultCallback is passed through
     * unchanged.
     */
    protected void showAuthRetryDialog(AntiAddictionAlertDialog.ResultCallback resultCallback) {
        AntiAddictionAlertDialog.showInForegroundActivity(
                ResourceProvider.INSTANCE.getString(R.string.my_label_dialog_init_network_error_title),
                ResourceProvider.INSTANCE.getString(R.string.my_label_dialog_init_network_error_text),
                ResourceProvider.INSTANCE.getString(R.string.my_common_btn_retry),
                resultCallback);
    }

    /**
     * Handles the settings request started in init. It retries on 500 while retries remain, stores
     * the refresh rate and prompts on 200, and only logs any other status.
     */
    private class SettingsRequestListener implements AntiAddictionRequest.Listener {

        @Override
        public void onRequestCompleted(@NonNull AntiAddictionRequest request, int statusCode, Map<String, Object> body) {

            logger.i(TAG, "onRequestCompleted() " +
                    "\n status code=" + statusCode +
                    "\n request type=" + request.getRequestType() +
                    "\n end point=" +  request.getEndPoint() +
                    "\n retry count=" + request.getRetryCount() +
                    "\n session id=\"" + (request.getSessionId() != null ? request.getSessionId() : "null") + "\"" +
                    "\n parameters=\"" + (request.getParameters() != null ? request.getParameters() : "null") + "\"");

            // The same request object is executed again with one fewer retry. Once the count
            // reaches 0, a 500 falls through and, not being 200, is dropped.
            if (statusCode == 500) {
                int retryCount = request.getRetryCount();
                if (retryCount > 0) {
                    request.setRetryCount(retryCount - 1);
                    request.execute();
                    return;
                }
            }

            if (statusCode == 200) {
                Object refreshRate = body.get("refresh_rate");
                if (refreshRate != null) {
                    // refresh_rate arrives in seconds, so 30 becomes 30000 ms. Zero or negative
                    // values are ignored.
                    int refreshRateSeconds = (Integer) refreshRate;
                    if (refreshRateSeconds > 0) {
                        mPlaytimeHandler.setRefreshRate(refreshRateSeconds * 1000);
                    }
                }

                // Each prompt group defaults to an empty list when its key is absent, so storage
                // always receives three lists.
                List<Object> guestPrompts = new ArrayList<>();
                List<Object> defaultPrompts = new ArrayList<>();
                List<Object> ageSpecificPrompts = new ArrayList<>();
                Object guestObj = body.get("guest");
                Object defaultsObj = body.get("defaults");
                Object ageSpecObj = body.get("age_specific");
                if (guestObj != null) {
                    guestPrompts = (List<Object>) guestObj;
                }
                if (defaultsObj != null) {
                    defaultPrompts = (List<Object>) defaultsObj;
                }
                if (ageSpecObj != null) {
                    ageSpecificPrompts = (List<Object>) ageSpecObj;
                }

                AntiAddictionStorage.INSTANCE.addPrompts(guestPrompts, defaultPrompts, ageSpecificPrompts);
            }
        }
    }
}
