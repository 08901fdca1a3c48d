/*
 * Writes SDK log messages to Android's Log when enabled, prefixing each with the sender id. A
 * message longer than the limit is first announced, then cut into fixed-size pieces by
 * splitString, and each piece is written through doLog with an "(i / n)" prefix.
 */
package com.talrator.mysdk.core.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation of the Handler. Uses Android's Log to implement the """actual""" logging.
 */
public class DefaultLogHandler implements Handler {

    /**
     * This is the maximum number of characters per written piece; a longer message is split rather
     * than written whole.
     */
    private static final int MSG_MAX_LENGTH = 2000;
    private final boolean enabled;

    public DefaultLogHandler(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onLog(Level level, String senderId, String tag, String message) {
        if (!enabled) {
            return;
        }
        // A null message is logged as empty text, so the length check below cannot throw.
        if (message == null) {
            message = "";
        }

        if (message.length() > MSG_MAX_LENGTH) {
            doLog(level, senderId, tag, "Log message length > " + MSG_MAX_LENGTH + ", cut into parts:");
            List<String> messagePartList = splitString(message, MSG_MAX_LENGTH);
            int numParts = messagePartList.size();
            for (int i = 0; i < numParts; i++) {
                doLog(
                        level,
                        senderId,
                        tag,
                        String.format("(%d / %d) %s", i + 1, numParts, messagePartList.get(i)));
            }
        } else {
            doLog(level, senderId, tag, message);
        }
    }

    private List<String> splitString(String text, int messageLimit) {
        List<String> splitText = new ArrayList<>();
        // This method is only called with text longer than the limit, so this first cut is always
        // full length. For example, 4500 characters give pieces of 2000, 2000 and 500, and exactly
        // 4000 characters give two pieces.
        splitText.add(text.substring(0, messageLimit));
        while (text.length() > messageLimit) {
            text = text.substring(messageLimit);
            if (text.length() > messageLimit) {
                splitText.add(text.substring(0, messageLimit));
            } else {
                splitText.add(text);
            }
        }

        return splitText;
    }

    private void doLog(Level level, String senderId, String tag, String message) {
        // Only these five levels produce output, and any other level writes nothing.
        switch (level) {
            case VERBOSE:
                Log.v(tag, String.format("%s: %s", senderId, message));
                break;
            case DEBUG:
                Log.d(tag, String.format("%s: %s", senderId, message));
                break;
            case INFO:
                Log.i(tag, String.format("%s: %s", senderId, message));
                break;
            case WARN:
                Log.w(tag, String.format("%s: %s", senderId, message));
                break;
            case ERROR:
                Log.e(tag, String.format("%s: %s", senderId, message));
                break;
        }
    }
}
