/*
 * Checks promo codes against a server and records used codes in a private SharedPreferences file.
 * checkPromoCode first rejects empty codes, then codes already stored locally. It then posts the
 * game's app, CP and channel ids with activation_confirm false, maps the response's error_message
 * to a ResultCode, parses rewards, and hands the JSON to a Verifier before the callback gets the
 * result. setPromoCodeUsed stores the code at once, then posts the same body with
 * activation_confirm true. Both methods share the preferences, so a code stored by
 * setPromoCodeUsed counts as used in later checks.
 */
package com.talrator.mysdk.core.features.promocode;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrator.mysdk.api.features.promocode.PromoCodeCallback;
import com.talrator.mysdk.api.features.promocode.PromoCodeHandler;
import com.talrator.mysdk.api.features.promocode.PromoCodeResult;
import com.talrator.mysdk.api.features.promocode.ResultCode;
import com.talrator.mysdk.api.features.promocode.Reward;
import com.talrator.mysdk.api.security.Verification;
import com.talrator.mysdk.core.log.Logger;
import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;
import com.talrator.mysdk.core.security.VerificationCallback;
import com.talrator.mysdk.core.security.Verifier;
import com.talrator.mysdk.core.security.VerifierImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoCodeHandlerImpl implements PromoCodeHandler {

	private static final Logger log = Logger.getLogger(PromoCodeHandlerImpl.class);
	
	/**
	 * Keys are promo codes. The value is "" right after setPromoCodeUsed and "1" once the server
	 * answered 200; lookups here only test whether the key exists.
	 */
	private final SharedPreferences prefs;
	private final String usedCodesFileName = "usedpromocodes";
	private final URL serverUrl;
	private final GameInfo gameInfo;
	private final Verifier verifier;
	
	public PromoCodeHandlerImpl(final Context context, GameInfo gameInfo, final URL serverUrl) {
		this.verifier = new VerifierImpl();
		this.prefs = context.getSharedPreferences(usedCodesFileName, Context.MODE_PRIVATE);
		this.serverUrl = serverUrl;
		this.gameInfo = gameInfo;
	}
	
	@Override
	public void checkPromoCode(final String promoCode, final PromoCodeCallback callback) {
		
		log.i("MySDK_Common", "Checking promo code: " + promoCode);
		
		// The equals and length tests both catch the empty string. A null code also ends here, and
		// the builder receives null as the code.
		if (promoCode == null || promoCode.equals("") || promoCode.length() == 0) {
			callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.EMPTY_CODE).build());
			return;
		}

		// Check the code from the local storage
		try {
			if (isCodeUsedLocally(promoCode)) {
				callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.ALREADY_USED).build());
				return;
			}
		} catch (Exception e) {
			// Any exception from the preferences lookup is reported as LOCAL_CHECK_FAIL instead of
			// propagating to the caller.
			callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.LOCAL_CHECK_FAIL).build());
			return;
		}
		
		try {
			JSONObject finalObject = new JSONObject();
			JSONObject codeObject = new JSONObject();
			codeObject.put("app_id", gameInfo.getAppId());
			codeObject.put("cp_id", gameInfo.getCpId());
			codeObject.put("channel_id", gameInfo.getChannelId());
			codeObject.put("promo_code", promoCode);
			// false asks the server only to check the code; setPromoCodeUsed sends the same body
			// with true to confirm it.
			codeObject.put("activation_confirm", false);
			finalObject.put("code", codeObject);
			
			log.i("MySDK_Common", "Sending promocode json: " + finalObject.toString());
			
			new HttpCaller.Builder(serverUrl)
			.withRequestMethod(HttpCaller.RequestMethod.POST)
			.withJSON(finalObject.toString())
			.withHttpResponseListener(new HttpCaller.HttpResponseListener() {
				
				@Override
				public void onHttpResponse(HttpResponse response) {
					try {
						
						// A body that is not JSON throws here and ends in the catch below with
						// CHECK_FAIL.
						JSONObject responseJson = new JSONObject(response.getResponseBody());
						
						log.i("MySDK_Common", "Received promocode json: " + responseJson.toString());
						
						String errorMessage = "";
						if (responseJson.has("error_message")) {
							errorMessage = responseJson.getString("error_message");
						}
						
						// A missing or empty error_message means VALID. Otherwise forName maps the
						// text, e.g. "used" gives ALREADY_USED and an unlisted text such as
						// "expired" gives UNKNOWN.
						final PromoCodeResult.Builder builder = new PromoCodeResult.Builder(promoCode, errorMessage.isEmpty() ? ResultCode.VALID : forName(errorMessage));
						
						if (responseJson.has("rewards")) {
							JSONArray jsonArray = responseJson.getJSONArray("rewards");
							List<Reward> rewards = new ArrayList<Reward>();
							for (int i = 0, j = jsonArray.length(); i < j; i++) {
								JSONObject rewardJson = jsonArray.getJSONObject(i);
								// Each reward needs type and amount. One missing field throws
								// JSONException, and the whole result becomes CHECK_FAIL, dropping
								// rewards already parsed.
								Reward r = new Reward(rewardJson.getString("type"), rewardJson.getInt("amount"));
								rewards.add(r);
							}
							builder.withRewards(rewards);
						} else {
							log.e("MySDK_Common", "Promocode contained no rewards!");
						}
						
						// The callback fires from the verifier, not from here, so the result is
						// delivered only after verification. A failed verification replaces the
						// built result, rewards and mapped code included, with a bare CHECK_FAIL.
						verifier.verify(responseJson, new VerificationCallback() {
							@Override
							public void onVerified(Verification verification) {
								builder.withVerification(verification);
								callback.onResultReceived(builder.build());
							}
							
							@Override
							public void onVerificationFailed(String message) {
								PromoCodeResult result = new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build();
								callback.onResultReceived(result);
							}
						});
						
					} catch (Exception e) {
						e.printStackTrace();
						PromoCodeResult result = new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build();
						callback.onResultReceived(result);
					}
					
				}
			})
			.build()
			.makeRequest();
		} catch (JSONException e) {
			// Only a failure while building the request body lands here; errors while handling the
			// response are caught inside the listener.
			log.e("MySDK_Common", "Failed to check promocode: " + e.toString());
			callback.onResultReceived(new PromoCodeResult.Builder(promoCode, ResultCode.CHECK_FAIL).build());
		}
		
	}
	
	private Verification verificationFromJSON(JSONObject responseJson) {
		return null;
	}
	
	@Override
	public void setPromoCodeUsed(final String promoCode) {
		// Confirm within local storage
		SharedPreferences.Editor editor = prefs.edit();
		// Written before the server call, so the code counts as used locally even if the
		// confirmation request never succeeds.
		editor.putString(promoCode, "");
		editor.apply();
		// Confirm with the server
		try {
			JSONObject finalObject = new JSONObject();
			JSONObject codeObject = new JSONObject();
			codeObject.put("app_id", gameInfo.getAppId());
			codeObject.put("cp_id", gameInfo.getCpId());
			codeObject.put("channel_id", gameInfo.getChannelId());
			codeObject.put("promo_code", promoCode);
			codeObject.put("activation_confirm", true);
			finalObject.put("code", codeObject);
			
			// A 200 answer marks the code consumed ("1", as PromoCodeStorage writes it), so
			// PromoCodeHandlerManager.init does not confirm it again.
			new HttpCaller.Builder(serverUrl)
			.withRequestMethod(HttpCaller.RequestMethod.POST)
			.withJSON(finalObject.toString())
			.withHttpResponseListener(new HttpCaller.HttpResponseListener() {
				@Override
				public void onHttpResponse(HttpResponse response) {
					// Any other status leaves the value at "", so the code stays stored but
					// unconfirmed.
					if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
						prefs.edit().putString(promoCode, "1").apply();
					}
				}
			})
			.build()
			.makeRequest();
		} catch (JSONException e) {
			// A JSON failure only logs; the local entry written above is kept.
			log.e("MySDK_Common", "Failed to confirm promocode: " + e.toString());
		}
		
	}
	
	/**
	 * Any value counts, so both unconfirmed ("") and confirmed ("1") codes are treated as used.
	 */
	private boolean isCodeUsedLocally(String promoCode) {
		return prefs.contains(promoCode);
	}

	/**
	 * Maps the server's error_message text to a ResultCode. Matching is exact and case-sensitive,
	 * so "Used" falls through to UNKNOWN.
	 */
	private ResultCode forName(String name) {
		switch (name) {
		case "fail":
			return ResultCode.CHECK_FAIL;
		case "localfail":
			return ResultCode.LOCAL_CHECK_FAIL;
		case "invalid":
			return ResultCode.INVALID;
		case "used":
			return ResultCode.ALREADY_USED;
		case "valid":
			return ResultCode.VALID;
		case "over":
			return ResultCode.PROMO_OVER;
		case "maxreached":
			return ResultCode.MAX_USES_REACHED;
		case "cancel":
			return ResultCode.CANCELLED;
		case "empty":
			return ResultCode.EMPTY_CODE;
		default:
			return ResultCode.UNKNOWN;
		}
	}
}
