/*
 * Keeps promo code state in a private SharedPreferences file, with one key per code. A key that is
 * missing means the code has not been used. A value of "" means it was used locally but is not
 * confirmed. A value of "1" means the server confirmed it.
 */
package com.talrator.mysdk.core.features.promocode;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PromoCodeStorage {
    private static final Logger logger = Logger.getLogger(PromoCodeStorage.class);

    private static final String CONSUMED_FLAG = "1";
    private final SharedPreferences mPrefs;

    public PromoCodeStorage(Context context) {
        mPrefs = context.getSharedPreferences("usedpromocodes", Context.MODE_PRIVATE);
    }

    /**
     * Returns true for both unconfirmed and confirmed codes, since only the key's presence is
     * checked.
     */
    public boolean isCodeUsedLocally(String code) {
        return this.mPrefs.contains(code);
    }

    public void setCodeUsedLocally(String code) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putString(code, "");
        editor.apply();
    }

    public boolean isCodeConsumed(String code) {
        // A missing key reads as "", so unknown codes and unconfirmed codes both return false.
        String value = this.mPrefs.getString(code, "");
        return value.compareTo(CONSUMED_FLAG) == 0;
    }

    public void setCodeConsumed(String code) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putString(code, CONSUMED_FLAG);
        editor.apply();
    }

    @NonNull
    public List<String> getNotConsumedPromoCodes() {
        List<String> codes = new ArrayList<>();
        for (Map.Entry<String, ?> entry: mPrefs.getAll().entrySet()) {
            String code = entry.getKey();
            String flag = entry.getValue().toString();
            logger.i("MySDK_Common", "getNotConsumedPromoCodes() promo code="+ code +" flag="+ flag);
            // Every value other than "1" is treated as pending, which includes the "" written by
            // setCodeUsedLocally.
            if (flag.compareTo(CONSUMED_FLAG) != 0) {
                codes.add(code);
            }
        }
        return codes;
    }
}
