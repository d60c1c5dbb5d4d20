/*
 * Stand-in for the Google Mobile Ads SDK's mediation.customevent.CustomEventInterstitialListener:
 * what an interstitial custom event reports to the SDK.
 */
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdError adError);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
