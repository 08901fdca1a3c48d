package com.talrator.mysdk.core.advertising;

import com.talrator.mysdk.api.advertising.Reward;
import com.talrator.mysdk.api.advertising.RewardedVideoAdListener;

import java.util.List;

/**
 * Hears nothing: the listener of a video before the game sets its own.
 */
public class DummyRewardedVideoAdListener implements RewardedVideoAdListener {
    @Override
    public void onStarted() {
    }

    @Override
    public void onComplete(List<Reward> rewards) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    }
}
