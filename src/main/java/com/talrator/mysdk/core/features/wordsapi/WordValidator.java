package com.talrator.mysdk.core.features.wordsapi;

/**
 * Checks a word the player typed.
 */
public interface WordValidator {
    void validateWord(String word, WordValidationCallback callback);
}
