package com.talrator.mysdk.core.antiaddiction;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What the anti-addiction rules keep on the device: the prompts of the server's settings, each
 * player's spending this month and each player's birthday.
 * <p>
 * A prompt is the JSON text {"id", "title", "body", "button"}; an age-specific one also has
 * "min_age" and "max_age". Guests (age -1) get the guest prompts, others the age-specific prompt
 * whose range holds their age, else the default one.
 */
public enum AntiAddictionStorage {
    INSTANCE;

    private static final String PROMPTS_GUEST = "prompts_guest";
    private static final String PROMPTS_DEFAULT = "prompts_default";
    private static final String PROMPTS_AGE_SPECIFIC = "prompts_age_specific";
    private static final String MONTHLY_AMOUNT = "monthly_amount_";
    private static final String MONTHLY_AMOUNT_TIME = "monthly_amount_time_";
    private static final String BIRTHDAY = "birthday_";

    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getSharedPreferences("mysdk_antiaddiction", Context.MODE_PRIVATE);
    }

    /**
     * The prompt's texts.
     */
    public static class Prompt {
        private final String title;
        private final String body;
        private final String button;

        Prompt(String title, String body, String button) {
            this.title = title;
            this.body = body;
            this.button = button;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getButton() {
            return button;
        }
    }

    public void addPrompts(List<Object> guest, List<Object> defaults, List<Object> ageSpecific) {
        prefs.edit()
                .putString(PROMPTS_GUEST, new JSONArray(guest).toString())
                .putString(PROMPTS_DEFAULT, new JSONArray(defaults).toString())
                .putString(PROMPTS_AGE_SPECIFIC, new JSONArray(ageSpecific).toString())
                .apply();
    }

    public Prompt getPromptDataById(String id, int age) {
        try {
            if (age < 0) {
                return findPrompt(PROMPTS_GUEST, id, age);
            }
            Prompt prompt = findPrompt(PROMPTS_AGE_SPECIFIC, id, age);
            return prompt != null ? prompt : findPrompt(PROMPTS_DEFAULT, id, age);
        } catch (JSONException e) {
            return null;
        }
    }

    private Prompt findPrompt(String group, String id, int age) throws JSONException {
        JSONArray prompts = new JSONArray(prefs.getString(group, "[]"));
        for (int i = 0; i < prompts.length(); i++) {
            JSONObject prompt = new JSONObject(prompts.getString(i));
            boolean inRange = !prompt.has("min_age")
                    || (age >= prompt.getInt("min_age") && age <= prompt.getInt("max_age"));
            if (id.equals(prompt.optString("id")) && inRange) {
                return new Prompt(prompt.getString("title"), prompt.getString("body"), prompt.getString("button"));
            }
        }
        return null;
    }

    public int getMonthlyPurchaseAmount(String playerId) {
        return prefs.getInt(MONTHLY_AMOUNT + playerId, 0);
    }

    /**
     * When the stored amount was last changed; now when nothing is stored.
     */
    public long getMonthlyPurchaseAmountTime(String playerId, long now) {
        return prefs.getLong(MONTHLY_AMOUNT_TIME + playerId, now);
    }

    public void setMonthlyPurchaseAmount(String playerId, int amount, long time) {
        prefs.edit()
                .putInt(MONTHLY_AMOUNT + playerId, amount)
                .putLong(MONTHLY_AMOUNT_TIME + playerId, time)
                .apply();
    }

    /**
     * The birthday as yyyyMMdd, or "" when unknown.
     */
    public String getPlayerBirthday(String playerId) {
        return prefs.getString(BIRTHDAY + playerId, "");
    }

    public void setPlayerBirthday(String playerId, String yyyyMMdd) {
        prefs.edit().putString(BIRTHDAY + playerId, yyyyMMdd).apply();
    }
}
