/*
 * Process-wide holder for the active PromoCodeHandler, built as a single-constant enum. Until init
 * runs, a placeholder handler answers every check with CHECK_FAIL and ignores requests to mark
 * codes used. init installs the real handler, then passes every stored code that is not yet
 * confirmed back to it for another confirmation attempt.
 */
package com.talrator.mysdk.core.features.promocode;

import android.app.Activity;
import android.content.Context;

import com.talrator.mysdk.api.features.promocode.PromoCodeCallback;
import com.talrator.mysdk.api.features.promocode.PromoCodeHandler;
import com.talrator.mysdk.api.features.promocode.PromoCodeResult;
import com.talrator.mysdk.api.features.promocode.ResultCode;
import com.talrator.mysdk.core.app.MainActivityExecutor;
import com.talrator.mysdk.core.log.Logger;

import java.util.List;

public enum PromoCodeHandlerManager {
    INSTANCE;

    private static final Logger logger = Logger.getLogger(PromoCodeHandlerManager.class);
    /**
     * The placeholder posts the CHECK_FAIL result to the main activity's UI thread, so callers get
     * an answer even when no handler is set.
     */
    private PromoCodeHandler promoCodeHandler = new PromoCodeHandler() {
        @Override
        public void checkPromoCode(final String promoCode, final PromoCodeCallback callback) {
            logger.e("MySDK_Common", "PromoCodeHandler not set!");
            MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
                @Override
                public void execute(Activity activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build());
                        }
                    });
                }
            });
        }

        @Override
        public void setPromoCodeUsed(String promoCode) {
            logger.e("MySDK_Common", "PromoCodeHandler not set!");
        }
    };

    /**
     * Sets the handler and retries consuming the promo codes not yet confirmed
     */
    public void init(Context context, PromoCodeHandler promoCodeHandler) {
        // The handler is replaced before the loop runs, so pending codes go to the new handler and
        // not to the placeholder.
        this.promoCodeHandler = promoCodeHandler;
        PromoCodeStorage mStorage = new PromoCodeStorage(context);
        List<String> codes = mStorage.getNotConsumedPromoCodes();
        for (String code : codes) {
            // Each code here still has an empty value, so setPromoCodeUsed passes its consumed
            // check and starts a new confirmation request.
            this.promoCodeHandler.setPromoCodeUsed(code);
        }
    }

    /**
     * Returns the instance of {@link PromoCodeHandler}
     */
    public PromoCodeHandler get() {
        return promoCodeHandler;
    }
}
