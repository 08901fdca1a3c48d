/*
 * Checks promo codes and word validation against the answers the SDK receives for the URLs below.
 * check and validate each make one call and block until its callback has set the result. The tests
 * follow a code from empty and unknown, through valid with rewards and a signed payload, to used,
 * confirmed and then refused without a request. Two start-up tests show that a code stored as used
 * but not confirmed is confirmed when the handler is set up, whether by StandIn.startSdk again or
 * by a game's own PromoCodeHandlerImpl. The dialog test drives DefaultPromoCodeDialog through its
 * input and message alerts.
 */
package com.talrator.mysdk.core.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.mysdk.api.features.promocode.PromoCodeCallback;
import com.talrator.mysdk.api.features.promocode.PromoCodeHandler;
import com.talrator.mysdk.api.features.promocode.PromoCodeResult;
import com.talrator.mysdk.api.features.promocode.ResultCode;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.activity.NoMainActivitySetActivity;
import com.talrator.mysdk.core.features.promocode.DefaultPromoCodeDialog;
import com.talrator.mysdk.core.features.promocode.GameInfo;
import com.talrator.mysdk.core.features.promocode.PromoCodeHandlerImpl;
import com.talrator.mysdk.core.features.promocode.PromoCodeHandlerManager;
import com.talrator.mysdk.core.features.promocode.PromoCodeStorage;
import com.talrator.mysdk.core.features.wordsapi.WordValidationCallback;
import com.talrator.mysdk.core.features.wordsapi.WordValidationResult;
import com.talrator.mysdk.core.features.wordsapi.WordValidatorImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Promo codes and word checks, called as a game calls them after the start, answered by the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeAndWordsTest {

    /**
     * Counts of what StandIn.received returns for these URLs show whether a confirmation or an
     * activation check went out.
     */
    private static final String CONFIRM_URL = "https://api.mysdk.example/event/promocode";
    private static final String ACTIVATE_URL = "https://promo-proxy.example/api/v1/promocode/activate";

    @Before
    public void start() throws Exception {
        StandIn.startSdk();
    }

    /**
     * Uses the handler PromoCodeHandlerManager holds, so startSdk in start must have run first.
     */
    private static PromoCodeResult check(String code) throws Exception {
        final AtomicReference<PromoCodeResult> result = new AtomicReference<>();
        PromoCodeHandlerManager.INSTANCE.get().checkPromoCode(code, new PromoCodeCallback() {
            @Override
            public void onResultReceived(PromoCodeResult r) {
                result.set(r);
            }
        });
        StandIn.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void codesAreCheckedConfirmedAndThenRefusedOnThisDevice() throws Exception {
        // An empty code gets EMPTY_CODE, an unknown one CHECK_FAIL.
        assertEquals(ResultCode.EMPTY_CODE, check("").getResultCode());
        assertEquals(ResultCode.CHECK_FAIL, check("NO-SUCH-CODE").getResultCode());

        PromoCodeResult valid = check("WELCOME");
        assertEquals(ResultCode.VALID, valid.getResultCode());
        // WELCOME yields two rewards, the first 100 gold.
        assertEquals(2, valid.getRewards().size());
        assertEquals("gold", valid.getRewards().get(0).getType());
        assertEquals(100, valid.getRewards().get(0).getAmount());
        // The verification payload is Base64 of UTF-8 JSON naming the code.
        JSONObject payload = new JSONObject(new String(Base64.decode(valid.getVerification().getPayload(), Base64.DEFAULT), "UTF-8"));
        assertEquals("WELCOME", payload.getString("promo_code"));
        assertNotNull(valid.getVerification().getSignature());

        // Counted before setPromoCodeUsed, so exactly one more confirmation must follow.
        final int confirmations = StandIn.received(CONFIRM_URL).length();
        PromoCodeHandlerManager.INSTANCE.get().setPromoCodeUsed("WELCOME");
        final PromoCodeStorage storage = new PromoCodeStorage(RuntimeEnvironment.getApplication());
        // Waits until storage marks WELCOME consumed; by then the confirmation count must have
        // grown by one.
        StandIn.waitFor(() -> storage.isCodeConsumed("WELCOME"));
        assertEquals(confirmations + 1, StandIn.received(CONFIRM_URL).length());

        // A used code is refused on the device: ALREADY_USED, and the activation count does not
        // change.
        int checks = StandIn.received(ACTIVATE_URL).length();
        assertEquals(ResultCode.ALREADY_USED, check("WELCOME").getResultCode());
        assertEquals(checks, StandIn.received(ACTIVATE_URL).length());
    }

    @Test
    public void aCodeUsedButNotConfirmedIsConfirmedAtTheNextStart() throws Exception {
        final PromoCodeStorage storage = new PromoCodeStorage(RuntimeEnvironment.getApplication());
        // The app stopped before the confirmation went out.
        storage.setCodeUsedLocally("SPRING");
        // Starting the SDK again confirms the code left unconfirmed, after which no unconsumed
        // code remains.
        start();
        StandIn.waitFor(() -> storage.isCodeConsumed("SPRING"));
        assertTrue(storage.getNotConsumedPromoCodes().isEmpty());
    }

    @Test
    public void aGamesOwnHandlerConfirmsALeftCodeOnceAtTheStart() throws Exception {
        final PromoCodeStorage storage = new PromoCodeStorage(RuntimeEnvironment.getApplication());
        storage.setCodeUsedLocally("WELCOME");
        // Setting up a game's own PromoCodeHandlerImpl with CONFIRM_URL is enough to confirm the
        // code stored as used.
        PromoCodeHandlerManager.INSTANCE.init(RuntimeEnvironment.getApplication(), new PromoCodeHandlerImpl(
                RuntimeEnvironment.getApplication(), new GameInfo("mysdk_demo", "cp", "channel"), new URL(CONFIRM_URL)));
        StandIn.waitFor(() -> storage.isCodeConsumed("WELCOME"));
        assertTrue(storage.getNotConsumedPromoCodes().isEmpty());
    }

    @Test
    public void theDialogShowsTheResultThenCallsTheGameBack() throws Exception {
        Robolectric.buildActivity(NoMainActivitySetActivity.class).setup();
        PromoCodeHandler handler = PromoCodeHandlerManager.INSTANCE.get();
        final AtomicReference<PromoCodeResult> heard = new AtomicReference<>();
        new DefaultPromoCodeDialog(handler).show(new PromoCodeCallback() {
            @Override
            public void onResultReceived(PromoCodeResult result) {
                heard.set(result);
            }
        });
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The input alert's view is an EditText holding the code.
        final AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("NO-SUCH-CODE");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ends when a new alert replaces the input one; that alert is the result message.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != input);

        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Promo code not accepted", shadowOf(message).getTitle().toString());
        assertEquals("The promo code could not be checked. Please try again later.",
                ((TextView) shadowOf(message).getView()).getText().toString());
        // The game is not called back while the message shows; only pressing its button passes the
        // result on.
        assertEquals(null, heard.get());
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> heard.get() != null);
        assertEquals(ResultCode.CHECK_FAIL, heard.get().getResultCode());
    }

    /**
     * Each call uses a new WordValidatorImpl and blocks until its callback sets the result.
     */
    private static WordValidationResult validate(String word) throws Exception {
        final AtomicReference<WordValidationResult> result = new AtomicReference<>();
        new WordValidatorImpl().validateWord(word, new WordValidationCallback() {
            @Override
            public void onValidationResult(WordValidationResult r) {
                result.set(r);
            }
        });
        StandIn.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void wordsAreValidNotValidOrUnauthorized() throws Exception {
        assertEquals(WordValidationResult.ResultCode.VALID, validate("apple").getResultCode());
        assertEquals(WordValidationResult.ResultCode.NOT_VALID, validate("xyzzy").getResultCode());
        // apple and xyzzy separate valid from not valid, while a null word gets UNAUTHORIZED
        // rather than NOT_VALID.
        assertEquals(WordValidationResult.ResultCode.UNAUTHORIZED, validate(null).getResultCode());
    }
}
