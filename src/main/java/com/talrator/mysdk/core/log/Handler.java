package com.talrator.mysdk.core.log;

/**
 * Receives every message logged through a {@link Logger}.
 */
public interface Handler {
    void onLog(Level level, String senderId, String tag, String message);
}
