package com.talrator.mysdk.core.login;

import androidx.annotation.Nullable;

import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of the {@link LoginSystem}. It uses the provided TalraTor player id to log the player in.
 */
public class DefaultLoginSystem implements LoginSystem {
    private static final Logger logger = Logger.getLogger(DefaultLoginSystem.class);
    public static String name = "default-login-system";
    private LoginData loginData;

    public DefaultLoginSystem() {
        // Starts with empty login data until doLogin is called.
        loginData = new LoginData.Builder().build();
    }

    @Override
    public void doLogout(LogoutCallback callback) {
        // Logout always reports 0 immediately and leaves loginData unchanged.
        callback.onResponse(0);
    }

    /**
     * This implementation just calls the callbacks immediately and uses only the provided player id to create a login data from.
     */
    @Override
    public void doLogin(Callback<LoginData, ErrorResponse> callback) {
        try {
            // The player id comes from LOCAL_PLAYER_ID. If it is unset, the config default
            // converted to its string form is used.
            String defaultPlayerId = Settings.INSTANCE.getPrefs().getString(Config.LOCAL_PLAYER_ID.key(), Config.LOCAL_PLAYER_ID.defValue() + "");
            // loginData is replaced before the callback runs, so getLoginData called inside
            // onResponse already returns the new data.
            loginData = new LoginData.Builder()
                    .withPlayerId(defaultPlayerId)
                    .withVendorPayloadJson(new JSONObject().put("talrator_player_id", defaultPlayerId))
                    .build();
            callback.onResponse(loginData);
        } catch (JSONException e) {
            // Only the JSON put can fail here. The failure is reported as AUTHENTICATION_FAILED
            // and the previous loginData stays in place.
            ErrorResponse err = new ErrorResponse(
                    LoginErrorCode.AUTHENTICATION_FAILED.getErrCode(),
                    "exception while adding talrator_player_id JSON: " + e.toString()
            );
            callback.onFailure(err);
        }
    }

    @Override
    public UserData parseVendorParams(JSONObject jobj) {
        // jobj is not read. The same UserData built from -1 is returned for any input.
        return new UserData(-1);
    }

    /**
     * This implementation can always be relied on having some value.
     *
     * @return the login data
     */
    @Nullable
    @Override
    public LoginData getLoginData() {
        // Never null here, since the constructor assigns empty data, even though the annotation
        // allows null.
        return loginData;
    }

    @Override
    public boolean reloginIfTokenExpired(ErrorResponse errorResponse) {
        // This system uses no tokens, so it never attempts a relogin.
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void registerBackgroundLoginStateChangeListener(LoginStateListener listener) {
        // Do nothing in default implementation
    }

    @Override
    public void unregisterBackgroundLoginStateChangeListener(LoginStateListener listener) {
        // Do nothing in default implementation
    }

    @Override
    public boolean needToVerifyLogin() {
        return false;
    }
}
