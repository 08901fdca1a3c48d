/*
 * Runs SDK start-up: binds Settings to a private SharedPreferences file and copies typed key=value
 * pairs from the bundled mysdk_conf.ini asset into it. It then sets up logging, identity values
 * and version strings. Next it posts a JSON summary of app, install, update and activation state
 * to the settings endpoint. A listener writes selected fields of an HTTP 200 reply back into the
 * same preferences. The order of steps matters: the ini must load before the log flag and IDs are
 * read, and the installation ID must exist before the local player ID falls back to it and before
 * the request JSON is built.
 */
package com.talrator.mysdk.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.talrator.mysdk.core.BuildConfig;
import com.talrator.mysdk.core.activity.SplashManager;
import com.talrator.mysdk.core.analytics.AnalyticsManager;
import com.talrator.mysdk.core.log.DefaultLogHandler;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;
import com.talrator.mysdk.core.net.TalraTorService;
import com.talrator.mysdk.core.plugin.Initializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up plugin with no dependencies; create does all the work and returns an empty token.
 */
public class SettingsInitializer implements Initializer<SettingsInitializer.SettingsInitializationToken> {
    private static final Logger log = Logger.getLogger(SettingsInitializer.class);

    @Override
    @NonNull public SettingsInitializationToken create(@NonNull Context context) {

        // Settings must be initialized before any getPrefs call; every later read and write in
        // this class goes to this one preferences file.
        Settings.INSTANCE.initialize(context.getSharedPreferences("mysdk_prefs", Context.MODE_PRIVATE));
        SharedPreferences prefs = Settings.INSTANCE.getPrefs();

        // Read and parse mysdk_conf.ini (if it exists)
        try {
            // Any failure here is printed and start-up carries on with whatever the preferences
            // already hold.
            loadMySDKConfIni(context, prefs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read after the ini is applied, so an ini value for this key decides whether the default
        // log handler shows logs.
        final boolean showLogs = Settings.INSTANCE.getPrefs().getBoolean(Config.SHOW_LOGS.key(), (Boolean) Config.SHOW_LOGS.defValue());
        Logger.addHandler(new DefaultLogHandler(showLogs));

        try {

            final String appId = Settings.INSTANCE.getPrefs().getString(Config.APP_ID.key(), (String) Config.APP_ID.defValue());
            final String gameVersion = Settings.INSTANCE.getPrefs().getString(Config.GAME_VERSION_NAME.key(), (String) Config.GAME_VERSION_NAME.defValue());
            log.i("MySDK_Common", "Game version: " + appId + "-" + gameVersion);
        } catch (Exception e) {
            log.e("MySDK_Common", "Failed to read game id and version from conf ini file!");
        }

        // Store the MySDK version in settings
        try {
            String mysdkVersionFromBuildConfig = BuildConfig.MYSDK_VERSION;
            log.i("MySDK_Common", "Read MySDK version from BuildConfig: " + mysdkVersionFromBuildConfig);
            // Written on every start, so this BuildConfig value replaces any value the ini gave
            // for the same key.
            prefs.edit().putString(Config.MYSDK_VERSION.key(), mysdkVersionFromBuildConfig).apply();
        } catch (Exception e) {
            log.e("MySDK_Common", "Failed to read MySDK version from BuildConfig!");
        }

        if(prefs.getString(Config.INSTALLATION_ID.key(), Config.INSTALLATION_ID.defValue().toString()) == Config.INSTALLATION_ID.defValue()) {
            //Write installationId only if it is totally missing from SharedPreferences
            SharedPreferences.Editor editor = prefs.edit();
            // A random ID and the install time go into one editor, so both are stored together;
            // this branch runs only when the stored ID matches the default, so an existing ID
            // stays stable across launches.
            editor.putString(Config.INSTALLATION_ID.key(), generateInstallationId());
            editor.putLong(Config.INSTALLATION_TIME.key(), System.currentTimeMillis());
            editor.apply();
        }

        //This cannot ever be blank!
        String localPlayerId = prefs.getString(Config.LOCAL_PLAYER_ID.key(), null);
        // Null and empty both fall back; the installation ID written just above is readable here
        // because apply updates the in-memory preferences at once.
        if (localPlayerId == null || localPlayerId.isEmpty()) {
            log.i("MySDK_Common", "LocalPlayerId not set, defaulting to installationId");
            prefs.edit().putString(Config.LOCAL_PLAYER_ID.key(), prefs.getString(Config.INSTALLATION_ID.key(), "" + Config.INSTALLATION_ID.defValue())).apply();
        }

        // Store the ApkHandler version in settings
        try {
            String apkhandlerVersionFromBuildConfig = "undefined";
            log.i("MySDK_Common", "Read ApkHandler version from BuildConfig: " + apkhandlerVersionFromBuildConfig);
            prefs.edit().putString(Config.APKHANDLER_VERSION.key(), apkhandlerVersionFromBuildConfig).apply();
        } catch (Exception e) {
            log.e("MySDK_Common", "Failed to read ApkHandler version from BuildConfig!");
        }

        // Do a settings query
        try {
            log.i("MySDK_Common", "Going to try loading settings from server");
            // Building the body can throw JSONException or NameNotFoundException from the package
            // lookup; both are caught below, so start-up continues without a settings request.
            String requestJson = buildSettingsRequestJson(context, prefs);
            log.i("MySDK_Common", "Settings request JSON: " + requestJson);
            // The target location name is read from preferences (default converted to text) and
            // picks which service address the SETTINGS endpoint comes from.
            URL url = new URL(
                    TalraTorService.getUrl(
                            TargetLocation.forName("" + prefs.getString(Config.TARGET_LOCATION.key(), Config.TARGET_LOCATION.defValue().toString())),
                            TalraTorService.ApiUrl.SETTINGS)
            );
            log.i("MySDK_Common", "Settings request URL: " + url);
            HttpCaller.Builder builder = new HttpCaller.Builder(url);
            builder.withRequestMethod(HttpCaller.RequestMethod.POST);
            builder.withJSON(requestJson);
            builder.withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                        @Override
                        public void onHttpResponse(HttpResponse response) {
                            log.e("MySDK_Common","StatusCode: " + response.getStatusCode());
                            log.i("MySDK_Common",response.getResponseBody());
                            // Only status 200 updates preferences; any other status is only
                            // logged.
                            if(response.getStatusCode() == 200){
                                String responseJson = response.getResponseBody();

                                try {
                                    // A body that is not JSON or lacks a "settings" object throws
                                    // here, is printed, and no server values are written.
                                    updatePrefsWithResponseJson(responseJson, Settings.INSTANCE.getPrefs());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            HttpCaller httpCaller = builder.build();
            httpCaller.makeRequest();
        } catch (JSONException | IOException  | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Analytics starts only when the stored flag is true, falling back to the Config default.
        if (Settings.INSTANCE.getPrefs().getBoolean(Config.ENABLE_ANALYTICS_SYSTEM.key(), (Boolean) Config.ENABLE_ANALYTICS_SYSTEM.defValue())) {
            AnalyticsManager.INSTANCE.init(context);
        }
        String stringClassName = prefs.getString(Config.MAIN_ACTIVITY.key(), ""+ Config.MAIN_ACTIVITY.defValue());
        try {
            // If the stored class name cannot be resolved, the exception is printed and the splash
            // manager's final activity is not set here.
            Class mainActivityClass = Class.forName(stringClassName);
            SplashManager.INSTANCE.setFinalActivity(mainActivityClass);
        } catch (ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }

        // The token carries no data; returning it marks settings as initialized.
        return new SettingsInitializationToken();
    }

    /**
     * Each ini key is matched to a Config entry; unknown keys are logged and skipped. Values are
     * parsed by the entry's type, so a BOOLEAN value "yes" stores false (Boolean.parseBoolean
     * accepts only "true", any case), while an INT value "12a" throws NumberFormatException, which
     * is logged and skips only that key. All puts share one editor, applied once after the loop.
     */
    private void loadMySDKConfIni(@NonNull Context context, SharedPreferences prefs) throws IOException {

        Map<String, String> settings = readMySDKConfIniFile(context);

        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Config setting = Config.forKey(key);
            if (setting == null) {
                log.e("MySDK_Common", "No matching config for key " + key);
                continue;
            }
            try {
                switch (setting.type()) {
                    case BOOLEAN:
                        editor.putBoolean(setting.key(), Boolean.parseBoolean(value));
                        break;
                    case INT:
                        editor.putInt(setting.key(), Integer.parseInt(value));
                        break;
                    case FLOAT:
                        editor.putFloat(setting.key(), Float.parseFloat(value));
                        break;
                    case LONG:
                        editor.putLong(setting.key(), Long.parseLong(value));
                        break;
                    case STRING:
                        editor.putString(setting.key(), value);
                        break;
                }
                log.i("MySDK_Common", String.format("Successfully loaded setting (%s: %s)", setting.key(), value));
            } catch (Exception e) {
                log.e("MySDK_Common", String.format("Failed to parse setting (%s: %s): %s", key, value, e.getMessage()));
            }
        }

        //Finally apply all settings
        editor.apply();
    }

    /**
     * Reads the asset line by line into a flat map. Comment and section lines are skipped, so
     * section names do not prefix keys, and a key repeated later overwrites the earlier value. Any
     * exception, including a missing asset, is printed and the map read so far is returned.
     */
    private Map<String, String> readMySDKConfIniFile(Context context) throws IOException {
        BufferedReader bufferedReader = null;
        Map<String,String> result = new HashMap<>();
        try {

            InputStream inputStream = context.getAssets().open("mysdk_conf.ini");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = bufferedReader.readLine();
            while (line != null) {
                // Ignore lines starting with ";" (comments)
                if (line.startsWith(";")) {
                    line = bufferedReader.readLine();
                    continue;
                }
                // Ignore lines starting with "[" (sections)
                if (line.startsWith("[")) {
                    line = bufferedReader.readLine();
                    continue;
                }

                // Split at "=" and strip whitespace
                if (line.contains("=")) {
                    // Splits at the first '=', so "a = b=c" gives key "a" and value "b=c"; lines
                    // without '=' are ignored.
                    String key = line.substring(0, line.indexOf('=')).trim();
                    String value = line.substring(line.indexOf('=') + 1).trim();
                    result.put(key, value);
                }
                line = bufferedReader.readLine();
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released on both paths; an IOException from close
            // propagates to the caller.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }

        return result;
    }

    @Override
    @NonNull public List<Class<? extends Initializer<?>>> dependencies() {
        // No dependencies, so this initializer does not wait on any other.
        return Collections.emptyList();
    }

    /**
     * Builds four sections: common, update, activation and an empty settings object. Most values
     * are stringified with "" +, so booleans go out as "true" or "false" strings; the version code
     * and name come from the installed package rather than from preferences.
     */
    @NonNull
    private String buildSettingsRequestJson(Context context, SharedPreferences prefs) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject jsonCommon = new JSONObject();
        JSONObject jsonUpdate = new JSONObject();
        JSONObject jsonActivation = new JSONObject();
        JSONObject jsonSettings = new JSONObject();

        jsonCommon.put(Config.APP_ID.key(), "" + prefs.getString(Config.APP_ID.key(), Config.APP_ID.defValue().toString()));
        jsonCommon.put(Config.CHANNEL_ID.key(), "" + prefs.getString(Config.CHANNEL_ID.key(), Config.CHANNEL_ID.defValue().toString()));
        jsonCommon.put(Config.INSTALLATION_ID.key(), "" + prefs.getString(Config.INSTALLATION_ID.key(), Config.INSTALLATION_ID.defValue().toString()));

        // Throws NameNotFoundException if the package lookup fails, which aborts the whole
        // request.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        jsonCommon.put(Config.GAME_VERSION_CODE.key(), packageInfo.versionCode);
        jsonCommon.put(Config.GAME_VERSION_NAME.key(), packageInfo.versionName);

        jsonUpdate.put(Config.CHECK_FOR_UPDATES.key(), "" + prefs.getBoolean(Config.CHECK_FOR_UPDATES.key(), (Boolean) Config.CHECK_FOR_UPDATES.defValue()));
        jsonUpdate.put(Config.APP_VERSION.key(), "" + prefs.getString(Config.APP_VERSION.key(), Config.APP_VERSION.defValue().toString()));

        jsonActivation.put(Config.IS_ACTIVATED.key(), "" + prefs.getBoolean(Config.IS_ACTIVATED.key(), (Boolean) Config.IS_ACTIVATED.defValue()));
        jsonActivation.put(Config.CP_ID.key(), "" + prefs.getString(Config.CP_ID.key(), Config.CP_ID.defValue().toString()));

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("common", jsonCommon);
        jsonRequest.put("update", jsonUpdate);
        jsonRequest.put("activation", jsonActivation);
        jsonRequest.put("settings", jsonSettings); // Empty settings

        return jsonRequest.toString();
    }

    /**
     * Copies only the listed keys from the reply's "settings" object; keys the reply omits keep
     * their stored values, and keys not listed are ignored. All puts share one editor applied at
     * the end, then the full preference map is logged.
     */
    private void updatePrefsWithResponseJson(String responseJson, SharedPreferences prefs) throws JSONException {
        JSONObject jsonResponse = new JSONObject(responseJson);
        JSONObject jsonSettings = jsonResponse.getJSONObject("settings");

        SharedPreferences.Editor editor = prefs.edit();

        // Core Settings
        readSettingToEditorFromJson(editor, jsonSettings, Config.IS_ACTIVATED.key(), SettingType.BOOLEAN);

        // Ads Settings
        readSettingToEditorFromJson(editor, jsonSettings, Config.ADS_REWARDED_VIDEOS_ALLOWED.key(), SettingType.BOOLEAN);
        readSettingToEditorFromJson(editor, jsonSettings, Config.ADS_INTERSTITIALS_ALLOWED.key(), SettingType.BOOLEAN);
        readSettingToEditorFromJson(editor, jsonSettings, Config.ADS_SPLASH_ALLOWED.key(), SettingType.BOOLEAN);

        // Anti-addiction Settings
        readSettingToEditorFromJson(editor, jsonSettings, Config.AA_IGNORE_TIME_LIMITS.key(), SettingType.BOOLEAN);

        // Update Settings
        readSettingToEditorFromJson(editor, jsonSettings, Config.NEW_VERSION_AVAILABLE.key(), SettingType.BOOLEAN); // boolean
        readSettingToEditorFromJson(editor, jsonSettings, Config.NEW_VERSION_URL.key(), SettingType.STRING);          // String
        readSettingToEditorFromJson(editor, jsonSettings, Config.NEW_VERSION_IMAGE.key(), SettingType.STRING);        // String
        readSettingToEditorFromJson(editor, jsonSettings, Config.NEW_VERSION_SIZE.key(), SettingType.STRING);         // String
        readSettingToEditorFromJson(editor, jsonSettings, Config.NEW_VERSION_NUMBER.key(), SettingType.INT);          // int

        editor.apply();

        log.i("MySDK_Common", prefs.getAll().toString());
    }

    /**
     * Selects which JSONObject getter and Editor put method are used for a server key.
     */
    private enum SettingType {
        STRING, BOOLEAN, INT, STRING_SET
    }

    /**
     * An absent key leaves the stored value untouched. A value that cannot be read as the
     * requested type throws JSONException; for example, "abc" for INT is logged and skipped, and
     * the remaining keys still load.
     */
    private void readSettingToEditorFromJson(SharedPreferences.Editor editor, JSONObject jsonSettings, String key, SettingType type) {
        try {
            if (jsonSettings.has(key)) {
                switch (type) {
                    case STRING:
                        editor.putString(key, jsonSettings.getString(key));
                        break;
                    case BOOLEAN:
                        editor.putBoolean(key, jsonSettings.getBoolean(key));
                        break;
                    case INT:
                        editor.putInt(key, jsonSettings.getInt(key));
                        break;
                    case STRING_SET:
                        editor.putStringSet(key, this.jsonArrayToSet(jsonSettings.getJSONArray(key)));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            log.e("MySDK_Common", "Failed to read setting " + key + " from settings JSON");
        }
    }

    @NonNull
    private String generateInstallationId() {
        // Random version-4 UUID in its standard 36-character text form.
        return UUID.randomUUID().toString();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> Set<T> jsonArrayToSet(JSONArray array) throws JSONException {
        // An ArraySet drops duplicates, so ["a","a","b"] becomes {"a","b"}; elements are added as
        // raw JSON values without type checks, hence the unchecked cast to Set<T>.
        Set set = new ArraySet<>();
        for (int i = 0, count = array.length(); i < count; i++) {
            set.add(array.get(i));
        }
        return set;
    }

    /**
     * Empty marker type returned by create.
     */
    public static class SettingsInitializationToken {
    }
}
