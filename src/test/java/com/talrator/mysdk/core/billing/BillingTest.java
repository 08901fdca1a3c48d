/*
 * Checks payments end to end with TestBiller; each test starts from startGame and unregisters its
 * billers afterwards. The first test decodes the verification payload of a paid order and asks for
 * goods confirmation with the setting off and then on. The others check a cancelled answer, and
 * the choice dialog shown when two billers are registered, including that the biller chosen is
 * preselected at the next payment.
 */
package com.talrator.mysdk.core.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.talrator.mysdk.api.billing.BillingResult;
import com.talrator.mysdk.api.billing.GoodsConfirmResult;
import com.talrator.mysdk.api.billing.GoodsConfirmResultCallback;
import com.talrator.mysdk.api.billing.IAPInfo;
import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.billing.ResultCode;
import com.talrator.mysdk.core.R;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.billing.multibilling.MultiBillingChoiceDialog;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Payments as a game makes them, through the billers it hands in and the in-process backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends BillingRun {

    @Before
    public void start() throws Exception {
        startGame();
    }

    @After
    public void stop() {
        // Taking this test's billers back keeps them out of the next test on the shared
        // BillerManager.
        unregisterAll();
    }

    @Test
    public void aPaidPaymentSucceedsWithItsVerificationAndItsGoodsAreConfirmed() throws Exception {
        register(new TestBiller("test", ResultCode.SUCCESS));
        BillingResult result = pay(600);
        assertEquals(ResultCode.SUCCESS, result.getResultCode());
        String orderId = result.getPayInfo().getOrderID();
        assertNotNull(orderId);
        // The payload is Base64 of UTF-8 JSON; its receipt_id, amount_fen and cp_custom_id must
        // echo the order id, the 600 fen paid and the custom id pay builds.
        JSONObject signed = new JSONObject(new String(Base64.decode(result.getVerification().getPayload(), Base64.DEFAULT), "UTF-8"));
        assertEquals(orderId, signed.getString("receipt_id"));
        assertEquals(600, signed.getInt("amount_fen"));
        assertEquals("cp-order-600", signed.getString("cp_custom_id"));

        final AtomicReference<Object> confirmation = new AtomicReference<>();
        GoodsConfirmResultCallback callback = new GoodsConfirmResultCallback() {
            @Override
            public void onSuccess(GoodsConfirmResult goods) {
                confirmation.set(goods);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                confirmation.set(errorMessage);
            }
        };
        result.getGoodsGivenConfirmer().confirmGoodsGiven(result.getPayInfo(), callback);
        // With goods-confirm requests not enabled, the confirmer answers through onFailure before
        // returning, since the assertion runs without a wait.
        assertEquals("Goods Confirm requests are disabled!", confirmation.get());

        // Cleared so the wait below ends only on the answer to the second request.
        confirmation.set(null);
        // commit stores the setting synchronously, before the second request is made.
        Settings.INSTANCE.getPrefs().edit().putBoolean(Config.GOODS_CONFIRM_REQUESTS_ENABLED.key(), true).commit();
        result.getGoodsGivenConfirmer().confirmGoodsGiven(result.getPayInfo(), callback);
        StandIn.waitFor(() -> confirmation.get() != null);
        assertEquals(orderId, ((GoodsConfirmResult) confirmation.get()).getReceiptId());
        // A confirmed order is also marked goods-given in the open-purchase store.
        assertTrue(new OpenPurchaseStorage(RuntimeEnvironment.getApplication()).checkOpenPurchaseGoodsGivenStatus(orderId));
    }

    @Test
    public void aCancelledPaymentIsCancelled() throws Exception {
        register(new TestBiller("test", ResultCode.CANCELED));
        assertEquals(ResultCode.CANCELED, pay(600).getResultCode());
    }

    @Test
    public void withTwoBillersThePlayerChoosesAndTheChoiceIsPreselectedNextTime() throws Exception {
        TestBiller first = new TestBiller("test", ResultCode.SUCCESS);
        TestBiller second = new TestBiller("other", ResultCode.SUCCESS);
        register(first);
        register(second);

        BillerManager.INSTANCE.doBilling(new PayInfo.Builder(new IAPInfo(300, "Gems", "5 gems")).build());
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MultiBillingChoiceDialog);
        MultiBillingChoiceDialog choice = (MultiBillingChoiceDialog) ShadowDialog.getLatestDialog();
        // The list is measured and laid out by hand so its rows exist as children before
        // getChildAt is used.
        RecyclerView rows = choice.findViewById(R.id.content);
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 600);
        // Row 1 is the second biller, other, as the payment counts below confirm: first is never
        // asked and second once.
        rows.getChildAt(1).performClick();
        choice.findViewById(R.id.my_multibilling_btn).performClick();
        StandIn.waitFor(() -> !results.isEmpty());
        assertEquals(ResultCode.SUCCESS, results.get(0).getResultCode());
        assertEquals(0, first.payments);
        assertEquals(1, second.payments);

        // Reset so the wait below sees the new choice dialog, not the one from the first payment.
        ShadowDialog.reset();
        BillerManager.INSTANCE.doBilling(new PayInfo.Builder(new IAPInfo(300, "Gems", "5 gems")).build());
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MultiBillingChoiceDialog);
        RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        again.measure(0, 0);
        again.layout(0, 0, 600, 600);
        // Row 1's radio button is checked on the new dialog, so the previous choice was
        // remembered.
        assertTrue(((RadioButton) again.getChildAt(1).findViewById(R.id.my_radiobutton)).isChecked());
    }
}
