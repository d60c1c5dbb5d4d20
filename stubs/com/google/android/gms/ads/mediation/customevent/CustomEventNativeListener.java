/*
 * Stand-in for the Google Mobile Ads SDK's mediation.customevent.CustomEventNativeListener: what a
 * native custom event reports to the SDK.
 */
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

public interface CustomEventNativeListener {
    void onAdLoaded(UnifiedNativeAdMapper mapper);

    void onAdFailedToLoad(AdError adError);
}
