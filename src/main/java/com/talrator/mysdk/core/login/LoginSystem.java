package com.talrator.mysdk.core.login;

import androidx.annotation.Nullable;

import com.talrator.mysdk.api.login.LoginStateListener;
import com.talrator.mysdk.core.util.Callback;
import com.talrator.mysdk.core.util.ErrorResponse;

import org.json.JSONObject;

/**
 * A way of logging the player in (a vendor's account, or the device's own player id).
 */
public interface LoginSystem {

    void doLogin(Callback<LoginData, ErrorResponse> callback);

    void doLogout(LogoutCallback callback);

    UserData parseVendorParams(JSONObject jobj);

    @Nullable
    LoginData getLoginData();

    boolean reloginIfTokenExpired(ErrorResponse errorResponse);

    String getName();

    void registerBackgroundLoginStateChangeListener(LoginStateListener listener);

    void unregisterBackgroundLoginStateChangeListener(LoginStateListener listener);

    boolean needToVerifyLogin();
}
