package com.talrator.mysdk.api.features.privacypolicy;

/**
 * The game's listener for the player's acceptance of the privacy policy.
 */
public interface PostPrivacyPolicyProcessListener {
    void onPPAccepted();
}
