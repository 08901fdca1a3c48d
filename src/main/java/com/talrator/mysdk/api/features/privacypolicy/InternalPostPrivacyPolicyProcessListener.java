package com.talrator.mysdk.api.features.privacypolicy;

/**
 * The SDK's own listener for the privacy policy dialog: accepted, or refused.
 */
public interface InternalPostPrivacyPolicyProcessListener extends PostPrivacyPolicyProcessListener {
    void onPPRefused();
}
