/*
 * Stand-in for the Google Mobile Ads SDK's mediation.customevent.CustomEventBannerListener: what a
 * banner custom event reports to the SDK.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

import com.google.android.gms.ads.AdError;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(AdError adError);

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
