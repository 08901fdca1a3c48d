package com.talrator.mysdk.api.advertising;

import java.util.List;

/**
 * Hears what happens to a shown rewarded video: started, watched to the end (with its rewards),
 * cancelled, or failed.
 */
public interface RewardedVideoAdListener {
    void onStarted();

    void onComplete(List<Reward> rewards);

    void onCancel();

    void onError(int errorCode, String errorMessage);
}
