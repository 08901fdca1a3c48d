/*
 * Holds the service base URL and endpoint paths, and turns raw HTTP replies into a flat map for
 * the request listener. handleResponse checks the status first: a non-200 reply only has its error
 * fields copied. A 200 reply is parsed by endpoint (settings, auth or identify), and any other
 * endpoint leaves the map empty. Parse failures are logged rather than thrown, so the caller
 * always gets the HTTP status and has to treat a missing key as a failed parse.
 */
package com.talrator.mysdk.core.antiaddiction.api;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.HttpResponse;
import com.talrator.mysdk.core.settings.ServerTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionService {

    private static final String TAG = "MySDK_AntiAddiction";
    private static final Logger logger = Logger.getLogger(AntiAddictionService.class);

    public static final String BASE_URL = "https://service.example/api/v1";

    public static final String AUTH = "/usr/auth";
    public static final String IDENTIFY = "/usr/identify";
    public static final String REFRESH = "/usr/refresh";
    public static final String GO_OFFLINE = "/usr/go-offline";
    public static final String EVENT = "/usr/event";
    public static final String SYNC = "/usr/sync";
    public static final String INIT = "/usr/init";
    public static final String SETTINGS = "/usr/settings";

    /**
     * The HTTP status is returned unchanged on every path. For example, a 401 returns with
     * error_num, error_msg and error_code in data when the body has them, and an auth reply with
     * 200 but a broken body returns with no auth keys.
     */
    public static int handleResponse(String endPoint,
                                      @NonNull HttpResponse response, Map<String, Object> data) {
        int httpCode = response.getStatusCode();
        if (httpCode != 200) {
            logger.e(TAG, "handleResponse() error=" + httpCode + " end point=" + endPoint);
            extractErrorCodeFromResponse(response.getResponseBody(), data);
            return httpCode;
        }
        try {
            if (endPoint.compareTo(SETTINGS) == 0) {
                handleSettingsResponse(response.getResponseBody(), data);
            } else {
                if (endPoint.compareTo(AUTH) == 0) {
                    // Server time is read before the body, so it is set even if the auth body then
                    // fails to parse. A bad header cannot stop body parsing, because its own catch
                    // swallows the error.
                    getServerTimeFromResponse(response);
                    handleAuthResponse(response.getResponseBody(), data);
                }else if(endPoint.compareTo(IDENTIFY) == 0){
                    handleIdentifyRequest(response.getResponseBody(), data);
                }
            }
        } catch(Exception e) {
            logger.e(TAG, "handleResponse() exception : " + e.getMessage());
        }
        return httpCode;
    }

    private static void getServerTimeFromResponse(@NonNull HttpResponse response){
        try {
            // Expects a value such as "12345;1": the first part is parsed as a long, and the flag
            // is true only when the second part is exactly "1", so "12345;0" gives false. A
            // missing header, a missing second part or a non-numeric value throws, is only logged,
            // and leaves ServerTime untouched.
            List<String> in=response.getHeaderFields().get("X-Server-Time");
            String raw=in.get(0);
            String[] parts=raw.split(";");
            ServerTime.initialize(Long.parseLong(parts[0]),("1".equals(parts[1])));
        }
        catch(Exception e){
            logger.e(TAG, "getServerTimeFromResponse() exception : " + e.toString());
        }
    }

    /**
     * Every required lookup runs before the first put, so a missing settings, modified_ts or
     * prompts field throws while data is still empty. The "default" prompt array is stored under
     * the key "defaults".
     */
    private static void handleSettingsResponse(String response, @NonNull Map<String, Object> data) throws JSONException {
        JSONObject object = new JSONObject(response);
        int refreshRate = object.getJSONObject("settings").getInt("refresh_rate");
        int lastModified = object.getInt("modified_ts");
        JSONObject prompts = object.getJSONObject("prompts");
        JSONArray guest = prompts.getJSONArray("guest");
        JSONArray defaults = prompts.getJSONArray("default");
        JSONArray ageSpecific = prompts.getJSONArray("age_specific");
        data.put("modified_ts", lastModified);
        data.put("refresh_rate", refreshRate);
        data.put("guest", jsonArrayToArray(guest));
        data.put("defaults", jsonArrayToArray(defaults));
        data.put("age_specific", jsonArrayToArray(ageSpecific));
    }
    /**
     * isNull is true for both an absent and a null age, so either gives -1. balance and playtime
     * stay 0 unless a non-null restrictions object exists, and then both of its fields are
     * required. All reads come before the puts, so a parse error leaves data without auth keys.
     */
    private static void handleAuthResponse(String response, @NonNull Map<String, Object> data) throws JSONException {
        JSONObject object = new JSONObject(response);
        String playerID = object.getString("talrator_player_id");
        String sessionID = object.getString("talrator_session_id");
        int age = -1;
        if (!object.isNull("age")) {
            age = object.getInt("age");
        }
        int balance = 0;
        int playtime = 0;
        if (object.has("restrictions") && !object.isNull("restrictions")) {
            JSONObject restrictions = object.getJSONObject("restrictions");
            balance = restrictions.getInt("balance");
            playtime = restrictions.getInt("playtime");
        }
        data.put("age", age);
        data.put("balance", balance);
        data.put("playtime", playtime);
        data.put("talrator_player_id", playerID);
        data.put("talrator_session_id", sessionID);
    }

    /**
     * Parses the same way as the auth reply, except that no session id is read or stored.
     */
    private static void handleIdentifyRequest(String response, @NonNull Map<String, Object> data) throws JSONException {
        JSONObject object = new JSONObject(response);
        String playerID = object.getString("talrator_player_id");
        int age = -1;
        if (!object.isNull("age")) {
            age = object.getInt("age");
        }
        int balance = 0;
        int playtime = 0;
        if (object.has("restrictions") && !object.isNull("restrictions")) {
            JSONObject restrictions = object.getJSONObject("restrictions");
            balance = restrictions.getInt("balance");
            playtime = restrictions.getInt("playtime");
        }
        data.put("age", age);
        data.put("balance", balance);
        data.put("playtime", playtime);
        data.put("talrator_player_id", playerID);
    }

    @NonNull
    private static List<String> jsonArrayToArray(@NonNull JSONArray array) throws JSONException {
        List<String> temp = new ArrayList<>();
        for (int i = 0, size = array.length(); i < size; i ++) {
            temp.add(array.getString(i));
        }
        return temp;
    }

    /**
     * All three fields are required. If any is missing or the body is not JSON, nothing is put, so
     * data can stay empty for a non-200 reply.
     */
    private static void extractErrorCodeFromResponse(String response, Map<String, Object> data) {
        try {
            JSONObject object = new JSONObject(response);
            int errorNum = object.getInt("error_num");
            String errorMsg = object.getString("error_msg");
            String errorCode = object.getString("error_code");
            logger.i(TAG, "extractErrorCodeFromResponse() error_num=" + errorNum + " error_code=" + errorCode + " error_msg=" + errorMsg);
            data.put("error_num", errorNum);
            data.put("error_msg", errorMsg);
            data.put("error_code", errorCode);
        } catch (Exception e) {
            logger.e(TAG, "extractErrorCodeFromResponse() Exception : " + e.getMessage());
        }
    }
}
