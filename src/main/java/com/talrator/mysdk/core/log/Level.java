package com.talrator.mysdk.core.log;

/**
 * Log levels, from the most detailed to the most severe.
 */
public enum Level {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
