package com.talrator.mysdk.api.advertising;

import java.util.List;

/**
 * A loaded video ad that rewards the player who watches it to the end.
 */
public interface RewardedVideoAd {
    void show();

    boolean isLoaded();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void setRewards(List<Reward> rewards);

    String getMediationAdapterClassName();
}
