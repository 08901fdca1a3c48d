package com.talrator.mysdk.core.login;

import androidx.annotation.Nullable;

import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the {@link LoginSystem} that handles the player logins locally using the provided
 * TalraTor player id.
 */
public class LocalLoginSystem implements LoginSystem {
    public static String name = "local-login-system";
    private LoginData loginData;

    public LocalLoginSystem() {
        // Starts with empty login data until doLogin is called, so it is never null.
        loginData = new LoginData.Builder().build();
    }

    @Override
    public void doLogout(LogoutCallback callback) {
        // Logout always reports 0 immediately and leaves loginData unchanged.
        callback.onResponse(0);
    }

    /**
     * This implementation just calls the callbacks immediately and uses the provided player id to create the login data from.
     */
    @Override
    public void doLogin(Callback<LoginData, ErrorResponse> callback) {
        try {
            // The player id comes from LOCAL_PLAYER_ID, falling back to the string form of the
            // config default.
            String defaultPlayerId = Settings.INSTANCE.getPrefs().getString(Config.LOCAL_PLAYER_ID.key(), Config.LOCAL_PLAYER_ID.defValue() + "");
            // Unlike DefaultLoginSystem, this sets the vendor name "local". Assigning before the
            // callback lets listeners read the new data.
            loginData = new LoginData.Builder()
                    .withPlayerId(defaultPlayerId)
                    .withVendorName("local")
                    .withVendorPayloadJson(new JSONObject().put("talrator_player_id", defaultPlayerId))
                    .build();
            callback.onResponse(loginData);
        } catch (JSONException e) {
            // Only the JSON put can fail. The error is reported as AUTHENTICATION_FAILED and the
            // previous loginData is kept.
            ErrorResponse err = new ErrorResponse(
                    LoginErrorCode.AUTHENTICATION_FAILED.getErrCode(),
                    "exception while adding talrator_player_id JSON: " + e.toString()
            );
            callback.onFailure(err);
        }
    }

    @Override
    public UserData parseVendorParams(JSONObject jobj) {
        // jobj is ignored, and a UserData built from -1 is returned for every input.
        return new UserData(-1);
    }

    /**
     * This can always be relied on having some content.
     *
     * @return the login data
     */
    @Nullable
    @Override
    public LoginData getLoginData() {
        // Never null, because the constructor assigns empty data.
        return loginData;
    }

    @Override
    public boolean reloginIfTokenExpired(ErrorResponse errorResponse) {
        // No tokens are involved, so a relogin is never attempted.
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void registerBackgroundLoginStateChangeListener(LoginStateListener listener) {
        // Do nothing in local implementation.
    }

    @Override
    public void unregisterBackgroundLoginStateChangeListener(LoginStateListener listener) {
        // Do nothing in local implementation.
    }

    @Override
    public boolean needToVerifyLogin() {
        return false;
    }
}
