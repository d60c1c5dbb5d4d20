/*
 * Stand-in for the Google Mobile Ads SDK's mediation.MediationRewardedAdCallback: the events of a
 * shown rewarded ad, reported by the adapter to the SDK.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdFailedToShow(AdError adError);

    void onVideoStart();

    void onUserEarnedReward(RewardItem rewardItem);

    void onVideoComplete();

    void onAdClosed();
}
