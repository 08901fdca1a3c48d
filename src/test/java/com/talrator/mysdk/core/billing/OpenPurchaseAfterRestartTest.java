package com.talrator.mysdk.core.billing;

import static org.junit.Assert.assertEquals;

import com.talrator.mysdk.api.billing.IAPInfo;
import com.talrator.mysdk.api.billing.PayInfo;
import com.talrator.mysdk.api.billing.ResultCode;
import com.talrator.mysdk.core.StandIn;
import com.talrator.mysdk.core.login.LoginManager;
import com.talrator.mysdk.core.net.BillingService;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A payment the backend prepared and the player paid, left open when the app stopped before the
 * result came: once the game hands in its biller after the restart, the purchase is settled and
 * reaches the PayCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPurchaseAfterRestartTest extends BillingRun {

    @Test
    public void anOpenPurchaseIsSettledAfterTheRestart() throws Exception {
        startGame();
        // What the stopped run left: the prepared payment at the backend and its local record.
        InitialPayInfo initial = new InitialPayInfo.Builder(new PayInfo.Builder(new IAPInfo(600, "Gold", "100 gold"))
                .withCustomID("cp-open").build(), "request-1", System.currentTimeMillis(),
                LoginManager.INSTANCE.getLoginInfo().getPlayerID()).build();
        final AtomicReference<PreparedPayInfo> prepared = new AtomicReference<>();
        BillingService.INSTANCE.preparePurchase(new PaymentInitialization.Builder("test", initial).build(),
                new Callback<PreparedPayInfo, ErrorResponse>() {
                    @Override
                    public void onResponse(PreparedPayInfo response) {
                        prepared.set(response);
                    }

                    @Override
                    public void onFailure(ErrorResponse error) {
                    }
                });
        StandIn.waitFor(() -> prepared.get() != null);
        String orderId = prepared.get().getOrderID();
        new OpenPurchaseStorage(RuntimeEnvironment.getApplication())
                .saveOpenPurchase(new OpenPurchaseStorage.OpenPurchase(orderId, "test"));

        // After the restart the game hands in its biller.
        register(new TestBiller("test", ResultCode.SUCCESS));
        StandIn.waitFor(() -> !results.isEmpty());
        assertEquals(ResultCode.SUCCESS, results.get(0).getResultCode());
        assertEquals(orderId, results.get(0).getPayInfo().getOrderID());
        assertEquals("cp-open", results.get(0).getPayInfo().getCustomID());
    }
}
