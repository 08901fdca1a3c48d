/*
 * Immutable EventBus message saying whether an anti-addiction session started; both refusals and
 * failures carry false.
 */
package com.talrator.mysdk.core.antiaddiction;

public class AntiAddictionSessionEvent {

    private final boolean mSuccess;

    public AntiAddictionSessionEvent(boolean success) {
        mSuccess = success;
    }

    public boolean getSuccess() {
        return mSuccess;
    }
}
