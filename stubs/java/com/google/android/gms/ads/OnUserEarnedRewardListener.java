// Plain stand-in for the mobile ads SDK: every load fills with a plain, empty ad (see stubs/README.md).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Called when a rewarded ad grants its reward: each time one is shown. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
