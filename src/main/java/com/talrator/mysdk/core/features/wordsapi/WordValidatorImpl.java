package com.talrator.mysdk.core.features.wordsapi;

import com.talrator.mysdk.core.net.HttpCaller;
import com.talrator.mysdk.core.net.HttpResponse;
import com.talrator.mysdk.core.settings.Config;
import com.talrator.mysdk.core.settings.Settings;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of the Words API validator.
 */
public class WordValidatorImpl implements WordValidator {
    /**
     * Validates a word provided by the user to Words API.
     *
     * @param word     a word provided by the user to validate
     * @param callback a callback to handle the validation result
     */
    @Override
    public void validateWord(String word, final WordValidationCallback callback) {
        // Failures before sending are not thrown. They reach the same callback on the calling
        // thread, before any network work starts.
        try {
            JSONObject body = new JSONObject();
            body.put("word", word);

            HttpCaller httpCaller = new HttpCaller.Builder(new URL(getValidateWordUrl())).withJSON(body.toString())
                    .withRequestMethod(HttpCaller.RequestMethod.POST)
                    .withHttpResponseListener(new HttpCaller.HttpResponseListener() {
                        @Override
                        public void onHttpResponse(final HttpResponse response) {
                            // The original word is passed so that error results can still carry
                            // the word the caller sent.
                            handleHttpResponse(response, word, callback);
                        }
                    })
                    .build();
            httpCaller.makeRequest();

        } catch (JSONException e) {
            // A body that cannot be built is reported as INCORRECT_JSON. This is the only path
            // that produces that code.
            callback.onValidationResult(
                    new WordValidationResult(word, WordValidationResult.ResultCode.INCORRECT_JSON));
        } catch (MalformedURLException e) {
            // A malformed endpoint URL is reported as SERVER_NOT_AVAILABLE rather than as a code
            // of its own.
            callback.onValidationResult(
                    new WordValidationResult(word, WordValidationResult.ResultCode.SERVER_NOT_AVAILABLE));
        }
    }

    /**
     * Returns the Words API endpoint url. The environment is defined by the TARGET_LOCATION config variable.
     *
     * @return the endpoint url
     */
    private String getValidateWordUrl() {
        // Only the exact string "test" selects the test host. Any other value, including the
        // default, uses the production host.
        boolean test = Settings.INSTANCE.getPrefs().getString(Config.TARGET_LOCATION.key(), Config.TARGET_LOCATION.defValue() + "").equals("test");
        return test ? "https://wordcheck-test.example:8000/v1/checkword" : "https://wordcheck.example/v1/checkword";
    }

    /**
     * Handle the response of the Words API.
     *
     * @param response     response sent by Words API
     * @param originalWord the original word provided by the user to validate
     * @param callback     a callback to handle the validation result
     */
    private void handleHttpResponse(final HttpResponse response,
                                    final String originalWord,
                                    final WordValidationCallback callback) {
        int statusCode = response.getStatusCode();
        // Only 200 and 401 are mapped. Every other status, including other 2xx codes, becomes
        // UNKNOWN_ERROR.
        switch (statusCode) {
            case 200:
                WordsApiResult wordsApiResult;
                try {
                    JSONObject wordsApiResultJson = new JSONObject(response.getResponseBody());
                    // On 200 the result carries the word echoed by the server, not the word sent.
                    // A body that is not JSON or lacks "word" or "valid" gives UNKNOWN_ERROR, not
                    // INCORRECT_JSON.
                    wordsApiResult =
                            new WordsApiResult(
                                    wordsApiResultJson.getString("word"), wordsApiResultJson.getBoolean("valid"));
                    callback.onValidationResult(
                            new WordValidationResult(
                                    wordsApiResult.getWord(),
                                    wordsApiResult.isValid()
                                            ? WordValidationResult.ResultCode.VALID
                                            : WordValidationResult.ResultCode.NOT_VALID));
                } catch (JSONException e) {
                    callback.onValidationResult(
                            new WordValidationResult(originalWord, WordValidationResult.ResultCode.UNKNOWN_ERROR));
                }
                break;
            case 401:
                callback.onValidationResult(
                        new WordValidationResult(originalWord, WordValidationResult.ResultCode.UNAUTHORIZED));
                break;
            default:
                callback.onValidationResult(
                        new WordValidationResult(originalWord, WordValidationResult.ResultCode.UNKNOWN_ERROR));
        }
    }

    /**
     * Wrapper class for internal use of the Words API response.
     */
    public static class WordsApiResult {
        private final boolean valid;
        private final String word;

        public WordsApiResult(String word, boolean valid) {
            this.word = word;
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }

        public String getWord() {
            return word;
        }

        @Override
        public String toString() {
            return "WordsApiResult{" + "valid=" + valid + ", word='" + word + '\'' + '}';
        }
    }
}
