/*
 * Stand-in for the Google Mobile Ads SDK's mediation.MediationRewardedAd: a loaded rewarded ad the
 * SDK asks to show.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
