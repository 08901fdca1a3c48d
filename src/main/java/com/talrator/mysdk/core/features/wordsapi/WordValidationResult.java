/*
 * Carries the outcome of checking one word: the word and a status from a fixed set.
 * WordValidatorImpl hands it to the callback, using either the word echoed by the server or the
 * word that was sent.
 */
package com.talrator.mysdk.core.features.wordsapi;

/**
 * Wrapper class for word validation response.
 */
public class WordValidationResult {
    public enum ResultCode {
        VALID(0),
        INCORRECT_JSON(1),
        NOT_VALID(2),
        NOT_LOADED(3),
        SERVER_NOT_AVAILABLE(4),
        UNAUTHORIZED(5),
        NO_INTERNET(6),
        UNKNOWN_ERROR(7);

        /**
         * Codes run from 0 to 7 in declaration order, and only VALID is 0.
         */
        private final int code;

        ResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final String word;
    private final ResultCode resultCode;

    public WordValidationResult(String word, ResultCode resultCode) {
        this.word = word;
        this.resultCode = resultCode;
    }

    public String getWord() {
        return word;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }
}
