/*
 * Tests the anti-addiction base class's rules on an AaModeLocal built by hand after a normal SDK
 * start and login. Each test sets the player's age through mAge and, where time matters, the China
 * server time through ServerTime. It then checks play permission and remaining time, payment
 * limits and the monthly balance. It also checks the prompt data loaded from the server's settings
 * and the RID dialog's checks of ID and name.
 */
package com.talrator.mysdk.core.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrator.mysdk.api.antiaddiction.StorePromptDialogData;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.antiaddiction.rid.RIDCheckDialog;
import com.talrator.mysdk.core.app.CustomMsgDialog;
import com.talrator.mysdk.core.settings.ServerTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The base class's rules that every mode applies: play window and play time, spending limits,
 * prompts from the server's settings, and the RID dialog's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionRulesTest extends AntiAddictionRun {

    /**
     * Built and initialized directly, so tests can set mAge without going through verification.
     */
    private AaModeLocal mode;

    @Before
    public void loggedIn() throws Exception {
        startSdk(0, "rules-player");
        // The login makes rules-player the current player, under whose id the monthly spending
        // below is stored.
        login();
        mode = new AaModeLocal();
        mode.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the server time to this wall time in Asia/Shanghai, converted to epoch milliseconds,
     * together with the holiday flag.
     */
    private static void chinaTime(int year, int month, int day, int hour, int minute, boolean holiday) {
        ServerTime.initialize(ZonedDateTime.of(year, month, day, hour, minute, 0, 0, ZoneId.of("Asia/Shanghai"))
                .toInstant().toEpochMilli(), holiday);
    }

    @Test
    public void minorsPlayFrom20To21OnWeekendsAndHolidaysAndPlayEndsWithTheWindow() throws Exception {
        mode.mAge = 12;
        // A Saturday at 20:30 lies in the window; 29 min 59 s remain, (29 * 60 + 59) * 1000 =
        // 1,799,000 ms.
        chinaTime(2026, 12, 19, 20, 30, false); // a Saturday
        assertTrue(mode.isPlayingAllowed());
        assertEquals((29 * 60 + 59) * 1000L, mode.getRemainingPlayTime());
        chinaTime(2026, 12, 22, 20, 30, false); // a Tuesday
        // A weekday evening is outside the window unless it is flagged as a holiday, as the next
        // check shows.
        assertFalse(mode.isPlayingAllowed());
        assertEquals(0, mode.getRemainingPlayTime());
        chinaTime(2026, 12, 22, 20, 30, true);
        assertTrue(mode.isPlayingAllowed());
        mode.mAge = 30;
        // An adult's remaining play time is unbounded: Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, mode.getRemainingPlayTime());

        // While playing, the window closes: the time-over dialog.
        mode.mAge = 12;
        // One minute before the window closes; 61 seconds of main-looper time carry play past
        // 21:00.
        chinaTime(2026, 12, 19, 20, 59, false);
        mode.startGame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Play time is over", latestAlertTitle());
    }

    @Test
    public void spendingIsLimitedByAgeAndCountedPerMonth() throws Exception {
        mode.mAge = 5;
        // At age 5 the player may not pay at all.
        assertEquals(0, mode.getUserMaxSinglePaymentAmountInFens());
        assertEquals(0, mode.getRemainingBalanceInFens());
        mode.mAge = 12;
        assertEquals(5000, mode.getUserMaxSinglePaymentAmountInFens());
        // Worked example at age 12: the limits are 5000 fens a payment and 20000 a month, so after
        // spending 15000 this month, 5000 remain.
        mode.registerPurchase(15000, "gold", "Gold", "order-1");
        assertEquals(5000, mode.getRemainingBalanceInFens());
        mode.mAge = 16;
        assertEquals(10000, mode.getUserMaxSinglePaymentAmountInFens());
        // At age 16 the same 15000 leaves 25000, so the monthly limit there is 40000, with 10000 a
        // payment.
        assertEquals(25000, mode.getRemainingBalanceInFens());
        mode.mAge = 18;
        assertEquals(Integer.MAX_VALUE, mode.getRemainingBalanceInFens());

        // Spending of an earlier month does not count.
        mode.mAge = 12;
        // 40L keeps the product in long: 40 days is 3,456,000,000 ms, which is above
        // Integer.MAX_VALUE.
        long lastMonth = ServerTime.getChinaTime() - 40L * 24 * 3600 * 1000;
        // Replaces the month's spending with 15000 dated 40 days back, so the current month counts
        // as empty and the full 20000 remain.
        AntiAddictionStorage.INSTANCE.setMonthlyPurchaseAmount("rules-player", 15000, lastMonth);
        assertEquals(20000, mode.getRemainingBalanceInFens());
    }

    @Test
    public void promptsComeFromTheServersSettingsByAge() throws Exception {
        // The prompt data arrive from the server's settings after start, so the test waits until
        // the age-12 store prompt has been stored.
        StandIn.waitFor(() -> AntiAddictionStorage.INSTANCE.getPromptDataById(DialogDataId.STORE_ENTER_PROMPT.getId(), 12) != null);
        mode.mAge = 12;
        StorePromptDialogData data = mode.getStorePromptDialogData();
        assertEquals("Up to 50 yuan a payment and 200 yuan a month.", data.getBody());
        // An age of -1 gets the guest prompt; an adult gets no prompt at all.
        mode.mAge = -1;
        assertEquals("Guest account", mode.getStorePromptDialogData().getTitle());
        mode.mAge = 30;
        assertEquals(null, mode.getStorePromptDialogData());
    }

    @Test
    public void theRidDialogChecksTheIdAndTheName() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        mode.showRidCheckDialog(new RIDCheckDialog.ResultCallback() {
            @Override
            public void onResult(String rid, String name) {
                result.set(rid + "/" + name);
            }
        });
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RIDCheckDialog);

        // An ID that fails its check digit shows a message dialog and does not call the callback.
        fill("Li Lei", BAD_CHECK_DIGIT_ID);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomMsgDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The dialog is opened again with no callback; an empty name is refused the same way.
        mode.showRidCheckDialog(null);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RIDCheckDialog);
        fill("", ADULT_ID);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomMsgDialog);
        assertEquals(null, result.get());

        mode.showRidCheckDialog(new RIDCheckDialog.ResultCallback() {
            @Override
            public void onResult(String rid, String name) {
                result.set(rid + "/" + name);
            }
        });
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RIDCheckDialog);
        // The ID is entered in lower case and reaches the callback in upper case, followed by the
        // name.
        fill("Li Lei", MINOR_ID.toLowerCase());
        assertEquals(MINOR_ID + "/Li Lei", result.get());
    }
}
