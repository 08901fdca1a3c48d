package com.talrator.mysdk.core.features.wordsapi;

/**
 * Hears the outcome of a word check.
 */
public interface WordValidationCallback {
    void onValidationResult(WordValidationResult result);
}
